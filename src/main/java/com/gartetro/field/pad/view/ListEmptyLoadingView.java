/*
 * List wrapper around a pull-to-refresh list that shows a spinner or empty-message overlay and a
 * tappable "more" footer, and turns list gestures into refresh and load-more callbacks. A pull
 * calls the refresh listener, and a scroll that comes to rest on the last row calls the load-more
 * listener, each 500 ms later. The caller reports results back through update. It uses
 * removeFooterView and addFooterView to end or resume paging, since load-more fires only while a
 * footer is attached.
 */
package com.gartetro.field.pad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetro.field.R;
import com.gartetro.field.pad.view.PullToRefreshListView.OnRefreshListener;

public class ListEmptyLoadingView extends LinearLayout implements OnClickListener {

	public static final int LOADING = 1;
	public static final int LOAD_FINISH = 2;
	public static final int NET_ERROR = 3;
	
	public static final int LOADING_TYPE_REFRESH = 0;
	public static final int LOADING_TYPE_LOADMORE = 1;
	
	public PullToRefreshListView mListView;
	private Context mContext;

	private int loadingType;
	private TextView empty_textview;

	private View loading;

	private OnFootViewClickListener listener;
	private View rl;
	private TextView moreText;
	private View footerView;
	public ListEmptyLoadingView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.listview_empty_loading_layout, this, true);
		this.loading = view.findViewById(R.id.loading);
		this.empty_textview = (TextView) view.findViewById(R.id.empty);
		mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		rl = view.findViewById(R.id.rl);
		// The footer is inflated once and kept, so removeFooterView and addFooterView detach and
		// reattach the same view, with its click listener and text.
		footerView = LayoutInflater.from(mContext).inflate(R.layout.footerview, null);
		footerView.setOnClickListener(this);
		moreText = (TextView) footerView.findViewById(R.id.more_text);
		mListView.addFooterView(footerView);
		mListView.setOnScrollListener(new OnScrollListener() {
			// Set by onScroll and read when scrolling stops.
			boolean isLastRow=false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			    // Passes each state change on to the list's own handler before the load-more
			    // check.
			    mListView.onScrollStateChanged(view, scrollState);
				if(isLastRow){
					if(scrollState==OnScrollListener.SCROLL_STATE_IDLE){
						
						// Load-more needs a listener and an attached footer, so removing the
						// footer is what stops further pages.
						if(loadMoreListener!=null && mListView.getFooterViewsCount()>0){
							setLoadingType(LOADING_TYPE_LOADMORE);
							update(LOADING);
							postDelayed(new Runnable() {
								
								@Override
								public void run() {
									// Checked again because the listener can be cleared during the
									// delay.
									if(loadMoreListener!=null){
										loadMoreListener.onLoadMore();
									}
								}
							}, 500);
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the visible window reaches the end: a first item of 10 plus 5 visible
				// equals a total of 15. An empty list, with a total of 0, never counts.
				if(firstVisibleItem + visibleItemCount==totalItemCount&& totalItemCount >0){
					isLastRow = true;
				}else{
					isLastRow=false;
				}
			}
		});
		mListView.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if(refreshListener!=null){
					// Unlike load-more, no update(LOADING) is made here, so the overlay stays as
					// it is until the caller calls update.
					setLoadingType(ListEmptyLoadingView.LOADING_TYPE_REFRESH);
					postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(refreshListener!=null){
								refreshListener.onRefresh();
							}
						}
					}, 500);
				}
			}
		});		
		
	}

	private OnListViewRefreshListener refreshListener;
	private OnListViewLoadMoreListener loadMoreListener;
	
	public void setOnRefreshListener(OnListViewRefreshListener listener){
		refreshListener = listener;
	}
	
	public void setOnLoadMoreListener(OnListViewLoadMoreListener listener){
		loadMoreListener = listener;
	}
	
	public interface OnListViewRefreshListener{
		public void onRefresh();
	}
	
	public interface OnListViewLoadMoreListener{
		public void onLoadMore();
	}
	
	public void setLoadingType(int type) {
		loadingType = type;
	}
	
	public int getLoadingType() {
		return loadingType;
	}
	
	/**
	 * The label is set after update, so it overrides the content_empty text that a NET_ERROR
	 * refresh writes.
	 */
	public void update(int status,int mText){
		update(status);
		empty_textview.setText(mText);
	}
	
	public void update(int status) {
		switch (status) {
		case LOADING:
			if (loadingType == LOADING_TYPE_REFRESH) {
				mListView.setVisibility(View.GONE);
				rl.setVisibility(View.VISIBLE);
				loading.setVisibility(View.VISIBLE);
				empty_textview.setVisibility(View.GONE);
			} else if (loadingType == LOADING_TYPE_LOADMORE) {
				mListView.setVisibility(View.VISIBLE);
				rl.setVisibility(View.GONE);
				moreText.setText(R.string.message_list_footview_loading);
				moreText.setVisibility(View.VISIBLE);
			}
			break;

		case LOAD_FINISH:
			if (loadingType == LOADING_TYPE_REFRESH) {
				mListView.setVisibility(View.VISIBLE);
				rl.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				empty_textview.setVisibility(View.GONE);
			} else if (loadingType == LOADING_TYPE_LOADMORE) {
				mListView.setVisibility(View.VISIBLE);
				rl.setVisibility(View.GONE);
				moreText.setText(R.string.message_list_footview);
				moreText.setVisibility(View.VISIBLE);
			}
			break;

		// A failed refresh keeps the list visible under the message overlay and hides the footer
		// text. A failed load-more restores the idle footer text.
		case NET_ERROR:
			if (loadingType == LOADING_TYPE_REFRESH) {
				mListView.setVisibility(View.VISIBLE);
				rl.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				empty_textview.setVisibility(View.VISIBLE);
				empty_textview.setText(R.string.content_empty);
				moreText.setVisibility(View.GONE);
			} else if (loadingType == LOADING_TYPE_LOADMORE) {
				mListView.setVisibility(View.VISIBLE);
				rl.setVisibility(View.GONE);
				moreText.setText(R.string.message_list_footview);
				moreText.setVisibility(View.VISIBLE);
			}
			break;

		}
	}
	
	//将加载更多移除
	public void removeFooterView() {
		if(mListView.getFooterViewsCount()>0){
			mListView.removeFooterView(footerView);
		}
	}

	// Puts "More" back when a refresh brings a page that is not the last.
	public void addFooterView() {
		// The count check keeps the same footer from being added twice.
		if(mListView.getFooterViewsCount()==0){
			mListView.addFooterView(footerView);
		}
	}

	@Override
	public void onClick(View v) {
		// Only a click on a view with this id reaches the listener, and only when one is set.
		if(v.getId()==R.id.pulltorefresh_footerview_id){
			if(listener!=null){
				listener.onfootClick();
			}
		}
	}
	public interface OnFootViewClickListener{
		public void onfootClick();
	}
	
	public void setFootViewClickListener(OnFootViewClickListener listener){
		this.listener = listener;
	}


}
