/*
 * Shows a pager of document lists under a row of title tabs and keeps the tab selection in step
 * with the current page. onCreateView inflates the layout and keeps the tab row and the pager.
 * onActivityCreated needs those views, so it runs after them: it attaches an adapter on the child
 * fragment manager, registers the page listener, then inflates PAGESIZE title items into the tab
 * row and selects the first one. The root view consumes every touch it receives.
 */
package com.gartetro.field.pad.content;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetro.field.R;

public class MobileHomeDocumentFragment extends RootFragment {
    private ViewPager mViewPager;
    private LinearLayout ll_title;
    private static final String TAG = "MobileHomeDocumentFragment";
    /**
     * Sets both the number of title tabs inflated and the pager's offscreen limit; it must stay
     * equal to the adapter's getCount (1), because onPageSelected indexes the tab row by page
     * position.
     */
    private final int PAGESIZE = 1;
    
    public static MobileHomeDocumentFragment getInstance(Bundle bundle){
        MobileHomeDocumentFragment f = new MobileHomeDocumentFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView");
        // The layout is inflated with a null parent, so layout_ attributes on its root are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.mobilehome_document_fragment, null);
        // onTouch below returns true, so touches that reach the root are consumed and do not pass
        // to views behind this fragment.
        view.setOnTouchListener(this);
        ll_title = (LinearLayout)view.findViewById(R.id.ll_title);
        mViewPager = (ViewPager)view.findViewById(R.id.document_viewpager);
        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        mViewPager.setOffscreenPageLimit(PAGESIZE);
        mViewPager.setAdapter(new ViewPagerAdapter(fm));
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one tab is selected at a time; this relies on the tab count equalling
                // the page count so that index position exists.
                for (int i = 0; i < ll_title.getChildCount(); i++) {
                    if (i == position) {
                        ll_title.getChildAt(i).setSelected(true);
                    }else {
                        ll_title.getChildAt(i).setSelected(false);
                    }
                }
            }
        });
        // One title TextView is added per page, so the tab at index i stands for page i.
        for (int i = 0; i < PAGESIZE; i++) {
            TextView view = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.home_document_title_item, null);
            ll_title.addView(view);
        }
        // Tab 0 is selected by hand to match setCurrentItem(0), because the page listener was
        // registered after that call. This needs PAGESIZE of at least 1, or getChildAt(0) returns
        // null.
        ll_title.getChildAt(0).setSelected(true);
        for (int i = 0; i < ll_title.getChildCount(); i++) {
            ll_title.getChildAt(i).setOnClickListener(this);
            // The tag stores the tab's index, so a click handler can map the tab back to a page
            // number.
            ll_title.getChildAt(i).setTag(i);
        }
    }
    
    /**
     * A state adapter saves and destroys pages beyond the offscreen limit. Returning POSITION_NONE
     * from getItemPosition makes every existing page be rebuilt whenever notifyDataSetChanged is
     * called.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 1;
        }
        
        @Override
        public int getItemPosition(Object object) {
             return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Only position 0 builds a page. Since getCount is 1, that is the only position the
            // pager asks for.
            Fragment fragment = null;
            switch (position) {
            case 0:
                Log.d(TAG,"getItem");
                fragment = new MobileHomeDocumentListFragment();
                break;
            }
            return fragment;
        }
        
    }
    

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onRefreshPressed() {

    }

    @Override
    public void onClick(View v) {
       
    }

    @Override
    public boolean isRefresh() {
        return false;
    }

}
