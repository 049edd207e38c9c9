package com.gartetro.field.pad.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that swallows touches to its children while interceptTouchEvent is set, for
 * example while a page is loading.
 */
public class RelativeLayoutCustom extends RelativeLayout {

	public boolean interceptTouchEvent = false;

	public RelativeLayoutCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once this returns true, touches no longer reach the children. If it is set mid-gesture,
		// the child gets a cancel.
		return interceptTouchEvent || super.onInterceptTouchEvent(ev);
	}
}
