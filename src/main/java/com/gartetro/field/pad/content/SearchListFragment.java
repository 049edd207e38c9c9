/*
 * Generic base for paged, keyword-filtered lists of T, fetched twenty rows at a time. Subclasses
 * supply the adapter through setAdapter and the actual request through getDatas. This class builds
 * the parameters from the fragment arguments and the adapter's page counter, then routes the
 * callback to onFieldClientSuccess or onFieldClientFailed. Every load (the first one, a refresh, a
 * footer tap or load-more) goes through getDatasByNodeId. The view's loading type decides whether
 * the response clears the rows first (type 0). The public fields are shared with subclasses.
 */
package com.gartetro.field.pad.content;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.view.ListEmptyLoadingView;
import com.galdatec.fieldandroid.model.ListModel;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.demo.util.NetworkUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public abstract class SearchListFragment<T> extends RootFragment {

	private static final String TAG = "AddressListFragment";

	public ListEmptyLoadingView emptyloadingview;
	public String mSearchKey;
	public String mModuleId;
	/**
	 * Unlike ReportSearchFragment, the node id comes from the "mNodeId" argument and is sent as
	 * given.
	 */
	public String mNodeId;
	/**
	 * Adapter returned by setAdapter in onCreateView; its pagerNumber is the page index for the
	 * next request.
	 */
	public ListViewAdapter<T> adapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		mSearchKey = getArguments().getString("mSearchKey");
		mModuleId = getArguments().getString("mModuleId");
		mNodeId = getArguments().getString("mNodeId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.listview_layout, null);
		view.setOnTouchListener(this);
		emptyloadingview = (ListEmptyLoadingView) view
				.findViewById(R.id.emptyloadingview);
		// setAdapter runs once per view creation and must not return null, since every request
		// reads its pagerNumber.
		adapter = setAdapter();
		emptyloadingview.mListView.setAdapter(adapter);
		emptyloadingview.mListView.setOnItemClickListener(this);
		emptyloadingview.setOnLoadMoreListener(this);
		emptyloadingview.setOnRefreshListener(this);
		// This class also wires footer taps to onfootClick.
		emptyloadingview.setFootViewClickListener(this);
		return view;
	}

	public abstract ListViewAdapter<T> setAdapter();

	/**
	 * Without network, this calls onFieldNetworkError 500 ms later through a Handler instead of
	 * sending. Otherwise it asks for page pagerNumber with a page size of 20 and leaves the
	 * sending to getDatas.
	 */
	public void getDatasByNodeId() {
		if (!NetworkUtil.isNetworkAvailable(getActivity())) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					onFieldNetworkError();
				}
			}, 500);
			return;
		}
		RequestParams params = new RequestParams();
		params.put("moduleId", mModuleId);
		// The request parameters encode node and keyword themselves.
		params.put("nodeId", mNodeId);
		params.put("search", mSearchKey);
		params.put("pageNumber", adapter.pagerNumber + "");
		params.put("pageSize", "20");
		getDatas(params, new FieldClientCallBack(getActivity()) {
			public void fieldClientSuccess(Object result) {
				onFieldClientSuccess(result);
			}

			public void fieldClientFailed(Object result) {
				onFieldClientFailed(result);
			}
		});
	}

	/**
	 * Implementations send params and must report through the given callback, which forwards to
	 * onFieldClientSuccess or onFieldClientFailed.
	 */
	public abstract void getDatas(RequestParams params,
			FieldClientCallBack fieldClientCallBack);

	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
		// resetTitle runs before the first load; then type 0 makes the first response clear the
		// adapter before filling it.
		resetTitle();
		emptyloadingview.setLoadingType(0);
		getBacklogState();
		getDatasByNodeId();
	}

	public void onFieldClientSuccess(Object result) {
		if (isAlive()) {
			// The result must be a ListModel whose content holds T; because of type erasure, only
			// the ListModel part of this cast is checked at runtime.
			ListModel<T> videos = (ListModel<T>) result;
			ArrayList<T> content = videos.getContent();
			if (emptyloadingview.getLoadingType() == 0) {
				adapter.clear();
				emptyloadingview.mListView.onRefreshComplete();
				String label = new SimpleDateFormat("MM-dd HH:mm",
						Locale.getDefault()).format(new Date());
				emptyloadingview.mListView.onRefreshComplete(label);
			}
			adapter.setArrayList(content);
			adapter.notifyDataSetChanged();
			// On the last page the footer is removed and the counter kept. Any other page moves
			// the counter on, for example from 0 to 1 after the first page.
			if (videos.getLastPage()) {
				emptyloadingview.removeFooterView();
			} else {
				adapter.pagerNumber++;
			}
			getBacklogFinishState();
		}
	}

	/**
	 * Any server failure shows the network_unavailable text. Only a refresh closes the header, and
	 * the rows and counter are kept.
	 */
	public void onFieldClientFailed(Object result) {
		if (isAlive()) {
			if (emptyloadingview.getLoadingType() == 0) {
				emptyloadingview.mListView.onRefreshComplete();
				String label = new SimpleDateFormat("MM-dd HH:mm",
						Locale.getDefault()).format(new Date());
				emptyloadingview.mListView.onRefreshComplete(label);
			}
			toast(getString(R.string.network_unavailable));
			getBacklogFinishState();
		}
	}

	/**
	 * Handles the error the same way as a failed request; it runs from the delayed Handler, where
	 * isAlive skips it once the fragment is destroyed.
	 */
	public void onFieldNetworkError() {
		if (isAlive()) {
			if (emptyloadingview.getLoadingType() == 0) {
				emptyloadingview.mListView.onRefreshComplete();
				String label = new SimpleDateFormat("MM-dd HH:mm",
						Locale.getDefault()).format(new Date());
				emptyloadingview.mListView.onRefreshComplete(label);
			}
			toast(getString(R.string.network_unavailable));
			getBacklogFinishState();
		}
	}

	public void getBacklogState() {
		emptyloadingview.update(1);
	}

	/**
	 * Counts only data rows by subtracting header and footer views from the adapter count. A count
	 * of 3 with one header and one footer gives 1 and state 2; a count of 2 with both gives 0 and
	 * state 3, shown without a message.
	 */
	public void getBacklogFinishState() {
		if (emptyloadingview.mListView.getAdapter().getCount()
				- emptyloadingview.mListView.getHeaderViewsCount()
				- emptyloadingview.mListView.getFooterViewsCount() > 0)
			emptyloadingview.update(2);
		else {
			emptyloadingview.update(3);
		}

	}

	public void toast(String text) {
		if (isAlive())
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (view.getId() != R.id.pulltorefresh_headview_id) {
			if (view.getId() == R.id.pulltorefresh_footerview_id) {

			}
		}
	}

	/**
	 * Returns false after popping one child back-stack entry; otherwise returns true.
	 */
	public boolean onBackPressed() {
		if (isAlive()) {
			FragmentManager mFm = getChildFragmentManager();
			if (mFm.getBackStackEntryCount() > 0) {
				mFm.popBackStack();
				return false;
			}
			return true;
		}
		return true;
	}

	public void onRefreshPressed() {
		if (isAlive()) {
			FragmentManager mFm = getChildFragmentManager();
			if (mFm.getBackStackEntryCount() > 0) {
				IFragmentActivity fragmentActivity = (IFragmentActivity) mFm
						.findFragmentById(R.id.realtivelayout);
				fragmentActivity.onRefreshPressed();
			} else if (emptyloadingview != null) {
				emptyloadingview.setLoadingType(0);
				adapter.pagerNumber = 0;
				getBacklogState();
				getDatasByNodeId();
			}
		}
	}

	public boolean isRefresh() {
		return false;
	}

	/**
	 * Type 1 keeps the current rows and requests the page the counter points at.
	 */
	public void onfootClick() {
		emptyloadingview.setLoadingType(1);
		getBacklogState();
		getDatasByNodeId();
	}

	public void onRefresh() {
		Log.d(TAG, "onRefresh()");
		if (isAlive()) {
			emptyloadingview.setLoadingType(0);
			// The page is reset to 0 so the first page is fetched again; unlike onRefreshPressed,
			// getBacklogState is not called here.
			adapter.pagerNumber = 0;
			getDatasByNodeId();
		}
	}

	/**
	 * The loading type stays as last set, and the counter stays as advanced by the last non-final
	 * page.
	 */
	public void onLoadMore() {
		Log.e(TAG, "onLoadMore");
		if (isAlive()) {
			getDatasByNodeId();
		}
	}

	/**
	 * Only calls super; RootFragment.onDestroy clears the alive flag that the callbacks check.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
