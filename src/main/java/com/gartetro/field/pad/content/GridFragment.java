/*
 * Abstract base for paged grid screens, where subclasses supply the adapter and the call that
 * fetches a page. onActivityCreated swaps the host title for the module title, builds the adapter,
 * shows the loading state and requests data. The network result, or an offline check, lands in one
 * of three handlers, which either fill the adapter or step the page counter back and then show the
 * filled or empty state. Footer clicks advance adapter.pagerNumber, refresh restarts at page 0 or
 * forwards to a stacked child, and onDestroy restores the saved title.
 */
package com.gartetro.field.pad.content;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.view.GridEmptyLoadingView;
import com.galdatec.fieldandroid.model.ListModel;
import com.galdatec.fieldandroid.model.ModuleItemBase;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.demo.util.NetworkUtil;

import java.util.ArrayList;

/**
 * 封装栅格列表的集合框架，如果有不同的需要 覆盖继承于该类的框架即可，
 * T为ListViewAdapter的数据实体类
 * 
 * @param <T>
 */
public abstract class GridFragment<T> extends RootFragment implements GridEmptyLoadingView.OnFootViewClickListener {

	/**
	 * Assigned from setAdapter() in initData; its pagerNumber is the page counter moved by footer
	 * clicks, failures and refresh.
	 */
	public ListViewAdapter<T> adapter;
	public GridEmptyLoadingView emptyloadingview;
	public String mModuleId;
	public ModuleItemBase moduleItem;
	private String restoreTitle;

	public String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Neither argument is checked; moduleItem must be non-null because onActivityCreated and
		// resetTitle call into it.
		moduleItem = (ModuleItemBase) getArguments().getSerializable("Item");
		mModuleId = getArguments().getString("mModuleId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gridview_layout, container, false);
		view.setOnTouchListener(this);
		emptyloadingview = (GridEmptyLoadingView) view.findViewById(R.id.emptyloadingview);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		resetTitle();
		initData(moduleItem.getModuleNodeId());
	}

	private void initData(String rootId) {
		adapter = setAdapter();
		emptyloadingview.setFootViewClickListener(this);
		emptyloadingview.mGridView.setAdapter(adapter);
		emptyloadingview.mGridView.setOnItemClickListener(this);
		setLoadingState();
		getDatasByNodeId();
	}

	public void getDatasByNodeId() {
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			getDatas(new FieldClientCallBack(getActivity()) {
				@Override
				public void fieldClientSuccess(Object result) {
					GridFragment.this.onFieldClientSuccess(result);
				}

				@Override
				public void fieldClientFailed(Object result) {
					GridFragment.this.onFieldClientFailed(result);
				}
				
			});
		} else {
			// Handler() binds to the calling thread's Looper, so the offline error is reported
			// there 500 ms after the loading state was shown.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					onFieldNetworkError();
				}
			}, 500);
		}

	}
	
	public void onFieldClientSuccess(Object result) {
		// Each callback does its work only when isAlive() returns true.
		if(isAlive()){
			// Whatever getDatas passes to fieldClientSuccess must be a ListModel<T>, or this cast
			// fails.
			@SuppressWarnings("unchecked")
			ListModel<T> docs = (ListModel<T>) result;
			ArrayList<T> content = docs.getContent();
			adapter.setArrayList(content);
			adapter.notifyDataSetChanged();
			// Removing the footer on the last page takes away the only trigger for onfootClick, so
			// no further page is requested.
			if (docs.getLastPage()) {
				// 已到最后一页
				emptyloadingview.removeFooterView();
			}
			setLoadingFinishState();
		}
	}

	public void onFieldClientFailed(Object result) {
		if(isAlive()){
			stepBackAPage();
			toast(getString(R.string.backlog_failed_getdata));
			setLoadingFinishState();
		}
	}

	public void onFieldNetworkError() {
		if(isAlive()){
			stepBackAPage();
			toast(getString(R.string.network_unavailable));
			setLoadingFinishState();
		}
	}

	/** A next page that failed to load is asked for again on the next footer click. */
	private void stepBackAPage() {
		// The guard keeps the counter at 0 when the first page fails, so it never goes negative.
		if (adapter.pagerNumber > 0) {
			adapter.pagerNumber--;
		}
	}

	public void setLoadingState() {
		emptyloadingview.update(1);
	}

	public void setLoadingFinishState() {
		if (emptyloadingview.mGridView.getAdapter().getCount() > 0) {
			emptyloadingview.update(2);
		} else {
			emptyloadingview.update(3);
		}
	}

	/**
	 * 刷新功能，如果子Fragment中包括了fragment那么逐层的向下寻找
	 */
	@Override
	public void onRefreshPressed() {
		if(isAlive()){
			FragmentManager mFm = getChildFragmentManager();
			// A stacked child must sit in R.id.realtivelayout and implement IFragmentActivity, or
			// this cast fails.
			if (mFm.getBackStackEntryCount() > 0) {
				IFragmentActivity fragmentActivity = (IFragmentActivity) mFm.findFragmentById(R.id.realtivelayout);
				fragmentActivity.onRefreshPressed();
			} else {
				// Clears the shown items before requesting the first page again.
				adapter.clear();
				adapter.pagerNumber = 0;
				emptyloadingview.setLoadingType(0);
				getDatasByNodeId();
			}
		}
	}

	@Override
	public boolean isRefresh() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (view.getId() == R.id.pulltorefresh_headview_id) {

		} else if (view.getId() == R.id.pulltorefresh_footerview_id) {

		}
	}

	@Override
	public void onfootClick() {
		// The counter moves before the request; on failure stepBackAPage undoes it, for example 2
		// becomes 3, then returns to 2, and the next click asks for 3 again.
		adapter.pagerNumber = adapter.pagerNumber + 1;
		emptyloadingview.setLoadingType(1);
		getDatasByNodeId();
	}

	/**
	 * 当按下返回键时，如果子回退栈中有内容则弹出
	 */
	@Override
	public boolean onBackPressed() {
		boolean result = true;
		// When the fragment is not alive, nothing is popped and true is returned.
		if(isAlive()){
			FragmentManager mFm = getChildFragmentManager();
			if (mFm.getBackStackEntryCount() > 0) {
				mFm.popBackStack();
				result = false;
			}
		}
		return result;
	}

	public abstract ListViewAdapter<T> setAdapter();

	/**
	 * Implementations must eventually call fieldClientSuccess with a ListModel<T> or call
	 * fieldClientFailed.
	 */
	public abstract void getDatas(FieldClientCallBack callBack);
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	@Override
	public void resetTitle(){
		title = moduleItem.getTitle();
		TabModuleActivity activity = (TabModuleActivity) getActivity();
		// The current title is read before reSetTitle replaces it, so onDestroy puts back the
		// host's earlier title; the host must be a TabModuleActivity.
		restoreTitle = activity.getCurrentTitle();
		activity.reSetTitle(title);
	}
	 @Override
	public void onDestroy() {
		super.onDestroy();
		restoreTitle();
	}
	 
	 private void restoreTitle() {
			 TabModuleActivity activity = (TabModuleActivity) getActivity();
			 activity.reSetTitle(restoreTitle);
	 }
	 
	public void toast(String text) {
		if(isAlive()) Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}
}
