/*
 * Shows a home screen with three tabbed pages in a CustomViewPager: notifications, notices and
 * news. The ModuleModel argument read in onCreate supplies the title. onCreateView collects the
 * tab views and their labels and tints three center views. onActivityCreated sets the title in the
 * saved language, attaches the adapter and keeps tabs and pager in step both ways: a page change
 * selects the matching tab, and a tab click moves the pager. tvs, textViews and the adapter's
 * positions share one index order: 0 notification, 1 notice, 2 news.
 */
package com.gartetro.field.pad.content;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.model.FieldR;
import com.gartetro.field.pad.tool.PreferencesUtil;
import com.gartetro.field.pad.tool.ToolMethod;
import com.gartetro.field.pad.view.CustomViewPager;
import com.galdatec.fieldandroid.model.ModuleModel;
import com.demo.util.BitmapUtil;

import java.util.Locale;

public class MobileHomeFragment extends RootFragment {
    private CustomViewPager mViewPager;
    private TextView[] textViews;
    private View[] tvs;
    private ModuleModel mModuleModel;
    /**
     * Sizes the tab arrays and is returned as the adapter's page count.
     */
    private final int PAGESIZE =3 ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModuleModel = (ModuleModel) getArguments().getSerializable("ModuleModel");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mobilehome_fragment, container, false);
        mViewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
        // Paging is enabled explicitly only when the device is not a tablet; on tablets the pager
        // keeps its own default.
        if (!ToolMethod.isTablet(getActivity())) {
            mViewPager.setPagingEnabled(true);
        }
        tvs = new View[PAGESIZE];
        textViews = new TextView[PAGESIZE];
        tvs[0] = view.findViewById(R.id.notification);
        tvs[1] = view.findViewById(R.id.notice);
        tvs[2] = view.findViewById(R.id.news);
        textViews[0] = (TextView) view.findViewById(R.id.notification_tv);
        textViews[1] = (TextView) view.findViewById(R.id.notice_tv);
        textViews[2] = (TextView) view.findViewById(R.id.news_tv);
        resetResource(view.findViewById(R.id.center_view1));
        resetResource(view.findViewById(R.id.center_view2));
        resetResource(view.findViewById(R.id.center_view3));
        return view;
    }

    /**
     * When FieldR.color.secondaryColor is 0, the view keeps its layout background. Otherwise the
     * view gets a state-list drawable built with home_bg as the first and last colour and
     * secondaryColor for the three in between.
     */
    private void resetResource(View view) {
        if(FieldR.color.secondaryColor != 0){
            view.setBackgroundDrawable(BitmapUtil.createDrawableStateListByColor(getActivity(),
                  getResources().getColor(R.color.home_bg), FieldR.color.secondaryColor, FieldR.color.secondaryColor, FieldR.color.secondaryColor, getResources().getColor(R.color.home_bg)));
          }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TabModuleActivity activity = (TabModuleActivity) getActivity();
        String language = PreferencesUtil.getString(getActivity(), "language_key", Locale.getDefault()
                .getLanguage());
        // The language preference defaults to the device locale. Only "zh" is mapped, to the
        // "zh-ch" key; other codes are passed to getName unchanged.
        String title = mModuleModel.getName(language.equals("zh") ? "zh-ch" : language);
        activity.reSetTitle(title);
        // The pages are nested in this fragment, so they belong to its child manager, as the
        // document fragment's do.
        FragmentManager fm = getChildFragmentManager();
        // With a limit of PAGESIZE - 1 = 2, every page is within reach of any other, so all three
        // pages stay alive.
        mViewPager.setOffscreenPageLimit(PAGESIZE - 1);
        mViewPager.setAdapter(new ViewPagerAdapter(fm));
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tvs.length; i++) {
                    if (i == position) {
                        tvs[i].setSelected(true);
                    } else {
                        tvs[i].setSelected(false);
                    }
                }
            }
        });
        // The listener was registered after setCurrentItem(0), so tab 0 is selected by hand.
        tvs[0].setSelected(true);
        boolean isTablet = ToolMethod.isTablet(getActivity());
        for (int i = 0; i < tvs.length; i++) {
            tvs[i].setOnClickListener(this);
            tvs[i].setTag(i);
            if (!isTablet) {
                // On phones, line breaks are removed from the tab labels so each one shows on a
                // single line.
                textViews[i].setText(textViews[i].getText().toString().replace("\n", ""));
            }
        }
    }

    private void toast(String s) {
        if (!isAlive()) {
            return;
        }
        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onBackPressed() {
        // Uses the manager that holds this fragment. If that manager has back-stack entries, the
        // back press is handed to the fragment in R.id.framelayout, which must implement
        // IFragmentActivity.
        FragmentManager mFm = getFragmentManager();
        if (mFm.getBackStackEntryCount() > 0) {// 如果存在 子fragment 让子 fragment
            Fragment fragment = mFm.findFragmentById(R.id.framelayout);
            return ((IFragmentActivity) fragment).onBackPressed();
        } else {
            return true;
        }
    }

    @Override
    public void onRefreshPressed() {

    }

    @Override
    public void onClick(View v) {
        // Each tab id moves the pager to the page with the same index used by tvs and the adapter.
        if (v.getId() == R.id.notification) {
            mViewPager.setCurrentItem(0);
        } else if (v.getId() == R.id.notice) {
            mViewPager.setCurrentItem(1);
        } else if (v.getId() == R.id.news) {
            mViewPager.setCurrentItem(2);
        }
    }

    @Override
    public boolean isRefresh() {
        return false;
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGESIZE;
        }
        
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every page be recreated whenever notifyDataSetChanged
            // is called.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
           RootFragment fragment = null;
           
            switch (position) {
            case 0:
                fragment = new MobileHomeNotificationFragment();
                break;
            case 1:
                fragment = new MobileHomeNoticeFragment();
                break;
            case 2:
                fragment = new MobileHomeNewsFragment();
                break;
            case 3:
                fragment = new MobileHomeDocumentFragment();
                break;
            }
            return fragment;
        }

    }
}
