/*
 * Shows a swipeable, looping banner of full-size images with a row of indicator dots, and sets it
 * up once the layout's children are inflated. Pages come from skin bitmaps looked up by the
 * banner's save path plus an index. When none of them load, bundled pictures are used instead: one
 * on tablets, three otherwise. The pager's adapter reports a near-endless count and maps each
 * position onto the page list by remainder, and the pager starts far from zero so swiping works in
 * both directions. The page list is shared by setup, the adapter and the selection listener, and
 * it must be filled before the adapter is set.
 */
package com.gartetro.field.pad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartetro.field.R;
import com.gartetro.field.pad.ApplicationField;
import com.gartetro.field.pad.model.Drawable;
import com.gartetro.field.pad.model.FieldR;
import com.gartetro.field.pad.tool.ToolMethod;
import com.demo.util.BitmapUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RoundViewPager extends FrameLayout implements ViewPager.OnPageChangeListener {


    private CustomViewPager mViewPager;


    private Context mContext;
    /**
     * Row of indicator dots found by R.id.ll_point, holding one ImageView per page when there is
     * more than one page.
     */
    LinearLayout mLinearLayout;
    /**
     * Page views in display order; adapter positions map onto it by remainder, so it must not be
     * empty once the adapter runs.
     */
    List<View> list = new ArrayList<View>();

    public RoundViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Cleared first so a second inflation does not append pages to the old ones.
        list.clear();

        // This list is used only for its size; each index i is looked up as savePath + i, and a
        // null bitmap is skipped, so the banner can hold fewer pages than entries.
        List<Drawable> dlist = FieldR.drawable.drawable_navigation_banner.drawableClientList;

        for (int i = 0; i < dlist.size(); i++) {
            Bitmap bitmap = ApplicationField.getApp().skinUtil.getDrawable(FieldR.drawable.drawable_navigation_banner.savePath + i);
            if (bitmap != null) {
                ImageView imageView = new ImageView(mContext);
                imageView.setImageBitmap(bitmap);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                list.add(imageView);
            }
        }

        // The fallback guarantees at least one page, which the remainder arithmetic in the adapter
        // and in onPageSelected depends on.
        if (list.size() == 0) {
            if (ToolMethod.isTablet(mContext)) {
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(R.drawable.nav_pic_1);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                list.add(imageView);
            }
            else {
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(R.drawable.nav_pic_1);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                list.add(imageView);

                ImageView imageView2 = new ImageView(mContext);
                imageView2.setImageResource(R.drawable.nav_pic_2);
                imageView2.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
                list.add(imageView2);

                ImageView imageView3 = new ImageView(mContext);
                imageView3.setImageResource(R.drawable.nav_pic_3);
                imageView3.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
                list.add(imageView3);
            }
        }

        mLinearLayout = (LinearLayout) findViewById(R.id.ll_point);
        mViewPager = (CustomViewPager) (findViewById(R.id.rviewpager));
        mViewPager.setAdapter(new RPagerAdapter());

        // With exactly one page there are no dots, swiping is off and the pager stays at position
        // 0.
        if(list.size() != 1) {
            // Clearing the row keeps the dot count equal to the page count if this runs again.
            mLinearLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // One params object with a 6dp right margin is shared by every dot; the dots stay
            // blank until onPageSelected draws them.
            int right = ToolMethod.dip2px(mContext, 6);
            params.rightMargin = right;
            for (int i = 0; i < list.size(); i++) {
                ImageView imageView = new ImageView(mContext);
                imageView.setLayoutParams(params);
                mLinearLayout.addView(imageView);
            }

            mViewPager.setOnPageChangeListener(this);
            mViewPager.setPagingEnabled(true);
            // Starting at 100 times the page count lands on the first page with room to swipe
            // back; with 3 pages the pager opens at 300, and 300 % 3 = 0.
            mViewPager.setCurrentItem(list.size() * 100);
        }
        else {
            mViewPager.setPagingEnabled(false);
            mViewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Reduces the unbounded pager position to a page index; for example, 302 with 3 pages
        // gives dot 2.
        position = position % list.size();
        // Each dot is redrawn as a 6dp circle, gray_d for the selected page and white for the
        // rest.
        for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
            if (position == i) {
                ImageView iv = (ImageView) mLinearLayout.getChildAt(i);
                iv.setImageDrawable(BitmapUtil.getCircleShapeDrawable(
                        mContext,
                        mContext.getResources().getColor(R.color.gray_d),
                        ToolMethod.dip2px(mContext, 6),
                        ToolMethod.dip2px(mContext, 6) ));
            } else {
                ImageView iv = (ImageView) mLinearLayout.getChildAt(i);
                iv.setImageDrawable(BitmapUtil.getCircleShapeDrawable(
                        mContext,
                        mContext.getResources().getColor(R.color.white),
                        ToolMethod.dip2px(mContext, 6),
                        ToolMethod.dip2px(mContext, 6)));
            }
        }
    }

    class RPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key, so an identity check is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE lets the pager scroll almost without limit in either direction
            // from the start position.
            return Integer.MAX_VALUE;
        }

        /** The views that a position shows now. */
        private final Set<Object> shown = new HashSet<Object>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed from shown so the view can be handed out again without making a copy.
            shown.remove(object);
            // Page views stay attached; only a copy made below is taken away.
            if (!list.contains(object)) {
                container.removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view can be asked for again while it is still attached, and adding it twice
            // throws; the catch lets the view be returned anyway. With two pages both neighbours
            // of the current one map to the same view, so the second position gets a copy.
            View view = list.get(position % list.size());
            if (shown.contains(view)) {
                ImageView copy = new ImageView(mContext);
                copy.setImageDrawable(((ImageView) view).getDrawable());
                copy.setLayoutParams(view.getLayoutParams());
                copy.setScaleType(ImageView.ScaleType.FIT_XY);
                view = copy;
            }
            shown.add(view);
            try {
                container.addView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
    }

}
