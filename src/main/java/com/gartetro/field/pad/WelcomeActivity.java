/*
 * Runs a swipeable tutorial with one page per image, plus a row of indicator dots that follows the
 * selected page. Only the last page shows a start button; tapping it opens InterimActivity and
 * closes the tutorial. A Handler loop started at the end of onCreate flips the selected state of
 * two images on that last page until onDestroy clears the queue. The views in pageViews are shared
 * by the pager adapter, the page listener and that loop, so all of them index the same list in
 * page order.
 */
package com.gartetro.field.pad;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartetro.field.R;
import com.gartetro.field.pad.tool.ToolMethod;
import com.gartetro.field.pad.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 *   软件教程Activity
 * */
public class WelcomeActivity extends BaseActivity {
    /**
     * One inflated view per tutorial image, in page order. The adapter hands these exact objects
     * to the pager, and the toggle loop always reads the last entry.
     */
    List<View> pageViews;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // The page count comes from this array: each id yields one page and one indicator dot, so
        // adding an id adds both.
        int [] welcomeImageIds = {R.drawable.welcome_image1 , R.drawable.welcome_image2 , R.drawable.welcome_image3 , R.drawable.welcome_image4};

        CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.viewpage);
        final LinearLayout pagination = (LinearLayout) findViewById(R.id.pagination);

        pageViews = new ArrayList<View>();
        //初始化欢迎页面的View
        for (int i = 0; i < welcomeImageIds.length; i++) {
            // Inflated without a parent; the pager attaches the view later in instantiateItem.
            View view = LayoutInflater.from(this).inflate(R.layout.welcome_itemview, null);
            ImageView itemView = (ImageView) view.findViewById(R.id.imageview);
            itemView.setBackgroundResource(welcomeImageIds[i]);
            pageViews.add(view);

            // Only the last page keeps its start button and gets the click handler. On the other
            // pages, for example pages 0 to 2 of four, the button is set to GONE, so it also takes
            // no layout space.
            if (i == welcomeImageIds.length - 1) {
                View start = view.findViewById(R.id.welcome_start);
                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back cannot reopen the tutorial, because the activity finishes right
                        // after starting InterimActivity.
                        Intent intent = new Intent(WelcomeActivity.this , InterimActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.field_activity_enter_anim, R.anim.flash_activity_exit_anim);
                        WelcomeActivity.this.finish();
                    }
                });
            } else {
                View start = view.findViewById(R.id.welcome_start);
                start.setVisibility(View.GONE);
            }


            //添加按钮
            LinearLayout.LayoutParams downMargin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // ToolMethod.dip2px turns the 5 dp gap into pixels for this screen, and it is applied
            // on both sides, so neighbouring dots sit two gaps apart.
            int margin = ToolMethod.dip2px(this , 5) ;
            downMargin.setMargins(margin, 0, margin, 0);
            ImageView imageView = new ImageView(this) ;
            imageView.setLayoutParams(downMargin);
            imageView.setImageResource(R.drawable.welcome_item_normal) ;
            pagination.addView(imageView);
        }
        ((ImageView)pagination.getChildAt(0)).setImageResource(R.drawable.welcome_item_selected) ;

        // Swiping between pages is switched on for this custom pager.
        viewPager.setPagingEnabled(true) ;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Views are kept in pageViews and reused, so destroyItem only detaches them from
                // the pager and never discards them.
                container.removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Index 0 puts the view first in the container. The View itself is returned as the
                // page key, which isViewFromObject matches by identity.
                container.addView(pageViews.get(position), 0);
                return pageViews.get(position);
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        // This listener setter is deprecated, which the annotation on onCreate silences.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Every dot is reset on each selection, so exactly one shows as selected. Dots and
                // pages share indexes because the same loop created both; selecting page 2 sets
                // dot 2 to selected and dots 0, 1 and 3 to normal.
                for (int i = 0; i < pagination.getChildCount(); i++) {
                    if (i == index) {
                        ((ImageView)pagination.getChildAt(i)).setImageResource(R.drawable.welcome_item_selected) ;
                    } else {
                        ((ImageView)pagination.getChildAt(i)).setImageResource(R.drawable.welcome_item_normal) ;
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // This starts the toggle loop for the last page; onDestroy ends it.
        handler.sendEmptyMessage(0) ;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The toggle loop of the last page ends with the screen.
        handler.removeCallbacksAndMessages(null);
    }

    // 每500毫秒切换一次最后一页上大小图片的选中状态
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both images are looked up on the last page at every tick. Each message flips them:
            // if the big one is selected it is cleared and the small one set, otherwise the
            // reverse, so they alternate.
            View v_big = pageViews.get(pageViews.size() - 1).findViewById(R.id.image_big) ;
            View v_small = pageViews.get(pageViews.size() - 1).findViewById(R.id.image_small) ;
            if(v_big.isSelected()){
                v_big.setSelected(false) ;
                v_small.setSelected(true);
            }else{
                v_big.setSelected(true) ;
                v_small.setSelected(false);
            }
            // The loop reschedules itself through postDelayed, giving one flip every 500 ms. The
            // posted Runnable and the message it sends both go through this handler's queue, so
            // the null removal in onDestroy stops the loop at whichever stage it is in.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, 500);
        }
    };
    
    @SuppressWarnings("unused")
	private void setAnimation(final View view){
    	findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 TranslateAnimation riseAnimation = new TranslateAnimation(0, 0, 0, -view.getHeight()/2);
			     riseAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							int [] location = new int[2] ;
					        view.getLocationOnScreen(location);
					        int left = location[0] ;
					        int top = location[1] ;
							 TranslateAnimation fallAnimation = new TranslateAnimation(0, 0, -view.getHeight()/2, top);
						     fallAnimation.setDuration(500);
						     fallAnimation.setInterpolator(new AccelerateInterpolator());
					         fallAnimation.setFillAfter(true);
					         fallAnimation.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {}
									@Override
									public void onAnimationRepeat(Animation animation) {}
									@Override
									public void onAnimationEnd(Animation animation) {
										Intent intent = new Intent(WelcomeActivity.this , InterimActivity.class);
										startActivity(intent);
										overridePendingTransition(R.anim.field_activity_enter_anim, R.anim.flash_activity_exit_anim);
										WelcomeActivity.this.finish();
									}
								});
					         view.startAnimation(fallAnimation);
						}
					});
				 riseAnimation.setDuration(200);
		         riseAnimation.setFillAfter(true);
		         riseAnimation.setInterpolator(new DecelerateInterpolator());
		         view.startAnimation(riseAnimation);
			}
		});
    }
}
