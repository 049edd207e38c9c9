/*
 * Shows a paged list of reports that match a search keyword within one module, fetched from the
 * server twenty rows at a time. The first load, pull-to-refresh, the refresh button, footer taps
 * and load-more all call getContactsByString. It sends the request with the adapter's page
 * counter, and its callback fills the adapter, advances the counter and sets the empty/loading
 * view's state. The view's loading type decides the fill: type 0 clears the adapter before the new
 * page is set. Tapping a row opens either a nested report list or a report detail screen.
 */
package com.gartetro.field.pad.content;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.content.detail.ReportDetailActivity;
import com.gartetro.field.pad.view.ListEmptyLoadingView;
import com.galdatec.fieldandroid.model.ListModel;
import com.galdatec.fieldandroid.model.ReportItem;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.demo.util.NetworkUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ReportSearchFragment extends RootFragment {

	private static final String TAG = "ReportSearchFragment";
	
	/**
	 * Keyword and module id are read from the fragment arguments in onCreate; a null or empty
	 * keyword means no request is ever sent.
	 */
	private String mSearchKey;
	private String mModuleId;
	private ListEmptyLoadingView emptyloadingview;
	/**
	 * Besides the rows, the adapter holds pagerNumber, the page index sent in the next request and
	 * advanced by each non-final response.
	 */
	private ReportListAdapter adapter;
	
	/**
	 * The bundle should carry "mSearchKey" and "mModuleId"; onCreate reads them through
	 * getArguments, which is null unless setArguments ran.
	 */
	public static ReportSearchFragment getInstance(Bundle bundle) {
		ReportSearchFragment fragment = new ReportSearchFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		mSearchKey = getArguments().getString("mSearchKey");
		mModuleId = getArguments().getString("mModuleId");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.listview_layout, null);
		// onTouch returns true, so touches on the root view are consumed and not passed to views
		// behind this layout.
		view.setOnTouchListener(this);
		emptyloadingview = (ListEmptyLoadingView) view.findViewById(R.id.emptyloadingview);
		adapter = new ReportListAdapter(getActivity());
		emptyloadingview.mListView.setAdapter(adapter);
		emptyloadingview.mListView.setOnItemClickListener(this);
		emptyloadingview.setOnLoadMoreListener(this);
		emptyloadingview.setOnRefreshListener(this);
		return view;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
		// Type 0 marks this first load as a refresh, so the response clears the adapter before
		// filling it.
		emptyloadingview.setLoadingType(0);
		getBacklogState();
		getContactsByString(mModuleId);
	}
	
	/**
	 * Takes three paths: no network or an empty keyword post a delayed message, and otherwise one
	 * page is requested. While the fragment is alive, each path ends in getBacklogFinishState,
	 * which moves the view out of its loading state.
	 */
	private void getContactsByString(String moduleId) {
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			if (mSearchKey!=null && !"".equals(mSearchKey)) {
				RequestParams params = new RequestParams();
				params.put("moduleId", moduleId);
				// The node is fixed to "1" here; pageNumber is the adapter's counter as text, for
				// example "2" after two non-final pages starting from 0.
				params.put("nodeId", "1");
				params.put("search", mSearchKey);
				params.put("pageNumber", adapter.pagerNumber+"");
				params.put("pageSize", "20");
				Log.d(TAG, params.toString());
				FieldClient.getInstance(getActivity()).getReportSearchList(params, new FieldClientCallBack(getActivity()) {
					public void fieldClientSuccess(Object result) {
						Log.e(TAG, "fieldClientSuccess");
						// Late callbacks after onDestroy are dropped.
						if (isAlive()) {
							@SuppressWarnings("unchecked")
							ListModel<ReportItem> address = (ListModel<ReportItem>) result;
							ArrayList<ReportItem> content = address.getContent();
							// On a refresh the old rows are dropped and the pull-to-refresh header
							// is closed, labelled with the current time as month-day hour:minute
							// in the default locale.
							if (emptyloadingview.getLoadingType() == 0) {
								adapter.clear();
								emptyloadingview.mListView.onRefreshComplete();
								String label = new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault()).format(new Date());
								emptyloadingview.mListView.onRefreshComplete(label);
							}
							adapter.setArrayList(content);
							adapter.notifyDataSetChanged();
							// The last page removes the footer and keeps the counter. Any other
							// page moves it on, for example from 0 to 1, so the next load asks for
							// the following page.
							if (address.getLastPage()) {
								emptyloadingview.removeFooterView();
							} else {
								adapter.pagerNumber++;
							}
							getBacklogFinishState();
						}
					}

					public void fieldClientFailed(Object result) {
						Log.e(TAG, "fieldClientFailed");
						if (isAlive()) {
							// Only a refresh closes the header and drops the footer; a failed
							// load-more keeps the rows, footer and page counter as they were.
							if (emptyloadingview.getLoadingType() == 0) {
								emptyloadingview.mListView.onRefreshComplete();
								String label = new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault()).format(new Date());
								emptyloadingview.mListView.onRefreshComplete(label);
								emptyloadingview.removeFooterView();
							}
							Toast.makeText(getActivity(), R.string.backlog_failed_getdata, Toast.LENGTH_SHORT).show();
							getBacklogFinishState();
						}
					}
				});
			} else {
				// With no keyword nothing is sent, and the message is posted 500 ms later on this
				// thread's looper. Unlike the no-network path, this one leaves the refresh header
				// and footer untouched.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (isAlive()) {
							Toast.makeText(getActivity(), R.string.search_keyword_empty, Toast.LENGTH_SHORT).show();
							getBacklogFinishState();
						}
					}
				}, 500);
			}
		} else {
			// The no-network path also runs 500 ms later through a Handler, after the caller has
			// returned; isAlive skips it if the fragment was destroyed in that gap.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (isAlive()) {
						if (emptyloadingview.getLoadingType() == 0) {
							emptyloadingview.mListView.onRefreshComplete();
							String label = new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault()).format(new Date());
							emptyloadingview.mListView.onRefreshComplete(label);
							emptyloadingview.removeFooterView();
						}
						Toast.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
						getBacklogFinishState();
					}
				}
			}, 500);
		}
	}
	
	/**
	 * State 1 is set before a request starts; getBacklogFinishState replaces it once the request
	 * ends.
	 */
	private void getBacklogState() {
		emptyloadingview.update(1);
	}
	
	/**
	 * Any adapter count above zero shows state 2; a count of zero shows state 3 with the
	 * search_empty_contacts message.
	 */
	private void getBacklogFinishState() {
		if (emptyloadingview.mListView.getAdapter().getCount() > 0)
			emptyloadingview.update(2);
		else 
			emptyloadingview.update(3,R.string.search_empty_contacts);
	}
	
	private void toast(String text) {
		if (isAlive())
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header and footer rows of the pull-to-refresh list are ignored; every other row carries
		// its ReportItem in the view tag R.id.item.
		if(view.getId() != R.id.pulltorefresh_headview_id && view.getId() != R.id.pulltorefresh_footerview_id) {
			ReportItem item = (ReportItem) view.getTag(R.id.item);
			// An item with children opens a ReportListFragment in R.id.realtivelayout through this
			// fragment's FragmentManager, added to the back stack. A leaf item opens the detail
			// activity, but only when the network is up.
			if(item.getHasChildren()) {
				Bundle bundle = new Bundle();
				bundle.putString("mModuleId", mModuleId);
				bundle.putSerializable("Item", item);
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.add(R.id.realtivelayout, ReportListFragment.getInstance(bundle));
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			} else {
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
					intent.putExtra("report_uri", item);
					startActivity(intent);
				} else {
					toast(getString(R.string.network_unavailable));
				}
			}
		}
	}
	
	/**
	 * Returns false after popping one child back-stack entry; returns true when there is none or
	 * the fragment is destroyed.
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
	
	/**
	 * If a child fragment is stacked, the press goes to the one in R.id.realtivelayout, which must
	 * implement IFragmentActivity. Otherwise the list reloads from page 0 and shows the loading
	 * state.
	 */
	public void onRefreshPressed() {
		if (isAlive()) {
			FragmentManager mFm = getChildFragmentManager();
			if (mFm.getBackStackEntryCount() > 0) {
				IFragmentActivity fragmentActivity = (IFragmentActivity) mFm.findFragmentById(R.id.realtivelayout);
				fragmentActivity.onRefreshPressed();
			} else {
				emptyloadingview.setLoadingType(0);
				adapter.pagerNumber = 0;
				getBacklogState();
				getContactsByString(mModuleId);
			}
		}
	}
	
	public boolean isRefresh() {
		return false;
	}
	
	/**
	 * The footer tap sets type 1, so the adapter is not cleared, and requests the page the counter
	 * points at.
	 */
	public void onfootClick() {
		emptyloadingview.setLoadingType(1);
		getBacklogState();
		getContactsByString(mModuleId);
	}
	
	public void onRefresh() {
		Log.d(TAG, "onRefresh()");
		// A refresh loads the first page again in place of the list.
		if (isAlive()) {
			// Unlike onRefreshPressed, this path skips getBacklogState, so the view is not put
			// into its loading state.
			emptyloadingview.setLoadingType(0);
			adapter.pagerNumber = 0;
			getContactsByString(mModuleId);
		}
	}
	
	/**
	 * Leaves the loading type as the last call set it, so the response is handled with that type.
	 */
	public void onLoadMore() {
		Log.e(TAG, "onLoadMore");
		if (isAlive())
			getContactsByString(mModuleId);
	}
	
	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy");
		super.onDestroy();
	}
	
}
