/*
 * Keeps page swiping off until setPagingEnabled(true). While the flag is false, both touch
 * handling and touch interception answer false, so the pager neither scrolls nor takes gestures
 * from its child views.
 */
package com.gartetro.field.pad.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping is off until setPagingEnabled(true).
 */
public class CustomViewPager extends ViewPager {

	private boolean pagingEnabled = false;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The && short-circuits, so while paging is off the ViewPager never sees the event at all.
		return pagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}
}
