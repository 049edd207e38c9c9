/*
 * Grid wrapper that swaps between a content area and an overlay holding a spinner or an empty
 * message, and drives the text of a "more" footer. Callers set the loading type first, then call
 * update with a status. The refresh type toggles the whole content area, while the load-more type
 * leaves the content shown and changes only the footer text. Footer clicks go to an optional
 * listener.
 */
package com.gartetro.field.pad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetro.field.R;

public class GridEmptyLoadingView extends LinearLayout implements OnClickListener {

	public static final int LOADING = 1;
	public static final int LOAD_FINISH = 2;
	public static final int NET_ERROR = 3;
	
	public static final int LOADING_TYPE_REFRESH = 0;
	public static final int LOADING_TYPE_LOADMORE = 1;
	
	public GridView mGridView;
	private Context mContext;

	/**
	 * Defaults to 0, so update acts as refresh until setLoadingType says otherwise.
	 */
	private int loadingType;
	private TextView empty_textview;

	private View loading;

	private OnFootViewClickListener listener;
	private View scrollview;
	private View rl;
	private TextView moreText;
	public GridEmptyLoadingView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.gridview_empty_loading_layout, this, true);
		scrollview = view.findViewById(R.id.scrollview);
		this.loading = view.findViewById(R.id.loading);
		this.empty_textview = (TextView) view.findViewById(R.id.empty);
		mGridView = (GridView) view.findViewById(R.id.gridview);
		rl = view.findViewById(R.id.rl);
		moreText = (TextView) findViewById(R.id.more_text);
		findViewById(R.id.footerview).setOnClickListener(this);
		
	}

	
	public void setLoadingType(int type) {
		loadingType = type;
	}
	
	/**
	 * The label is set after update, so it replaces the content_empty text that a NET_ERROR
	 * refresh writes.
	 */
	public void update(int status,int mText){
		update(status);
		empty_textview.setText(mText);
	}
	
	/**
	 * A status other than the three constants, or a type other than the two, leaves every view as
	 * it was.
	 */
	public void update(int status) {
		switch (status) {
		case LOADING:
			if (loadingType == LOADING_TYPE_REFRESH) {
				scrollview.setVisibility(View.GONE);
				rl.setVisibility(View.VISIBLE);
				loading.setVisibility(View.VISIBLE);
				empty_textview.setVisibility(View.GONE);
			} else if (loadingType == LOADING_TYPE_LOADMORE) {
				scrollview.setVisibility(View.VISIBLE);
				rl.setVisibility(View.GONE);
				moreText.setText(R.string.message_list_footview_loading);
			}
			break;

		case LOAD_FINISH:
			if (loadingType == LOADING_TYPE_REFRESH) {
				scrollview.setVisibility(View.VISIBLE);
				rl.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				empty_textview.setVisibility(View.GONE);
			} else if (loadingType == LOADING_TYPE_LOADMORE) {
				scrollview.setVisibility(View.VISIBLE);
				rl.setVisibility(View.GONE);
				moreText.setText(R.string.message_list_footview);
			}
			break;

		// A failed refresh hides the grid and shows the message. A failed load-more only resets
		// the footer to its idle text, as LOAD_FINISH does.
		case NET_ERROR:
			if (loadingType == LOADING_TYPE_REFRESH) {
				scrollview.setVisibility(View.GONE);
				rl.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				empty_textview.setVisibility(View.VISIBLE);
				empty_textview.setText(R.string.content_empty);
			} else if (loadingType == LOADING_TYPE_LOADMORE) {
				scrollview.setVisibility(View.VISIBLE);
				rl.setVisibility(View.GONE);
				moreText.setText(R.string.message_list_footview);

			}
			break;

		}
	}
	
	//将加载更多移除
	public void removeFooterView() {
		// Only hides the footer: it stays in the layout, and while it is gone it gets no clicks.
		findViewById(R.id.footerview).setVisibility(View.GONE);
		
	}

	@Override
	public void onClick(View v) {
		// Only footer clicks are forwarded, and nothing happens if no listener is set.
		if(v.getId()==R.id.footerview){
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
