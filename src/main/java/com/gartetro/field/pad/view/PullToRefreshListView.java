/*
 * Adds a pull-down refresh header to a ListView. A small state machine runs DONE, PULL, RELEASE,
 * REFRESHING, is driven from onTouchEvent, and moves the header by changing its top padding. The
 * header sits hidden at a padding of minus its height and is revealed as the finger drags down
 * from the top of the list. Letting go past the header's height calls the listener once and leaves
 * the header fully shown. It stays that way until the caller calls onRefreshComplete, which resets
 * the state and hides the header.
 */
package com.gartetro.field.pad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.field.R;

/**
 * A ListView with a header that a pull down past its height turns into a refresh: the header shows
 * the pull, release and refreshing labels, and onRefreshComplete hides it again.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * REFRESHING blocks further pulls until onRefreshComplete sets the state back to DONE.
	 */
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private final View headView;
	private final TextView tipsText;
	private final TextView lastUpdatedText;
	private final int headHeight;
	private int state = DONE;
	/**
	 * -1 means no drag is being tracked; any value of 0 or more is the y at which the pull
	 * started.
	 */
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, this, false);
		tipsText = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedText = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Passing 0 for both specs measures the header unconstrained, so its natural height is
		// known before any layout pass.
		headView.measure(0, 0);
		headHeight = Math.max(headView.getMeasuredHeight(), 1);
		// A top padding of minus the header's height pushes its content fully out of view.
		setHeadPadding(-headHeight);
		addHeaderView(headView, null, false);
		// The view registers itself, and its two scroll callbacks do nothing.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		state = DONE;
		setHeadPadding(-headHeight);
	}

	public void onRefreshComplete(String lastUpdated) {
		lastUpdatedText.setText(lastUpdated);
		onRefreshComplete();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is tracked only when the first row is on screen; otherwise the touch is a
			// normal scroll.
			startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// The list can reach its top in the middle of a drag, so tracking may also begin on a
			// move.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = event.getY();
			}
			if (startY >= 0 && state != REFRESHING) {
				// Only half the finger's travel counts. With a header 80 px high, a 200 px drag
				// gives pulled 100, so the state is RELEASE and the padding is 20. A 100 px drag
				// gives pulled 50, so the state is PULL and the padding is -30.
				int pulled = (int) ((event.getY() - startY) / 2);
				// Dragging up, or not moving, leaves both the state and the padding as they were.
				if (pulled > 0) {
					state = pulled >= headHeight ? RELEASE : PULL;
					tipsText.setText(state == RELEASE ? R.string.pull_to_refresh_release_label
							: R.string.pull_to_refresh_pull_label);
					setHeadPadding(pulled - headHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// Only a release in RELEASE starts a refresh. The listener runs on the touch thread
			// and the header stays fully shown.
			if (state == RELEASE) {
				state = REFRESHING;
				tipsText.setText(R.string.pull_to_refresh_refreshing_label);
				setHeadPadding(0);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL) {
				// A pull that stopped short collapses the header with no refresh.
				onRefreshComplete();
			}
			break;
		}
		// Every event still reaches ListView, so ordinary scrolling keeps working during and after
		// a pull.
		return super.onTouchEvent(event);
	}

	private void setHeadPadding(int top) {
		// Only the top padding changes; the header's other paddings are kept.
		headView.setPadding(headView.getPaddingLeft(), top, headView.getPaddingRight(), headView.getPaddingBottom());
	}
}
