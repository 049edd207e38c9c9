/*
 * A ScrollView that lets its first child be dragged past the top or bottom edge at half the
 * finger's speed, then springs back when the finger lifts. On the first such move, the child's
 * original bounds are saved in rect. ACTION_UP animates the child back to those bounds and clears
 * rect, and an empty rect means no overscroll is in progress. Every touch still goes on to the
 * normal ScrollView handling.
 */
package com.gartetro.field.pad.tool;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class FieldScrollView extends ScrollView {

	private Rect rect = new Rect();
	private View inChild;
	private float y;
	
	public FieldScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			inChild = getChildAt(0);
		}
		super.onFinishInflate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (inChild != null) {
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				y = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				if (!rect.isEmpty()) {
					animation();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				
				float preY = y;
				float nowY = ev.getY();
				y = nowY;
				
				// Only half of each step is applied. With preY 100 and nowY 140, deltaY is -40, so
				// the child shifts 20 px down.
				int deltaY = (int) (preY - nowY);
				if (isNeedMove()) {
					if (rect.isEmpty()) {
						rect.set(inChild.getLeft(), inChild.getTop(), inChild.getRight(),
								inChild.getBottom());
					}
					inChild.layout(inChild.getLeft(), inChild.getTop() - deltaY / 2,
							inChild.getRight(), inChild.getBottom() - deltaY / 2);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
	
	public void animation(){
		TranslateAnimation animation = new TranslateAnimation(0, 0, inChild.getTop(), rect.top);
		animation.setDuration(300);
		inChild.startAnimation(animation);
		inChild.layout(rect.left, rect.top, rect.right, rect.bottom);
		rect.setEmpty();
	}
	
	public boolean isNeedMove(){
		// Overscroll is allowed only when the child is taller than this view and the scroll sits
		// at either end: 0, or the child height minus the view height.
		if ((inChild.getMeasuredHeight() - getMeasuredHeight()) > 0) {
			int offsetY = inChild.getMeasuredHeight() - getHeight();
			int scrollY = getScrollY();
			if (scrollY == 0 || scrollY == offsetY) {
				return true;
			}
		}
		
		return false;
	}

}
