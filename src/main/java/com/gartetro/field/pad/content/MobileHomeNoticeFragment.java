/*
 * Shows a paged list of home-type 2 notices, twenty per request, grouped under a "last" header (id
 * -1) for items updated within the past seven days and a "before" header (id -2) for older ones.
 * The first load, pull-to-refresh, load-more and footer clicks all call getMobilePortalList. That
 * method reads the adapter's page number and the view's loading type to decide whether to rebuild
 * the list or append to it. The adapter's index field lasts across calls and holds the position of
 * the "before" header, so later pages can extend that group. Tapping a real item opens its detail
 * in a new activity on phones or in a child fragment on tablets.
 */
package com.gartetro.field.pad.content;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.content.detail.MobileHomeDetailActivity;
import com.gartetro.field.pad.tool.ToolMethod;
import com.gartetro.field.pad.view.ListEmptyLoadingView;
import com.galdatec.fieldandroid.model.ListModel;
import com.galdatec.fieldandroid.model.MobileHomeItem;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.demo.util.NetworkUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MobileHomeNoticeFragment extends RootFragment {
	private static final String TAG = "MobileHomeNoticeFragment";
	private ListEmptyLoadingView emptyloadingview;//加载
	/**
	 * Holds the rows plus state shared by every request: pagerNumber (the next page to fetch),
	 * index (where the "before" header sits) and, on tablets, the highlighted row.
	 */
	private MobileHomeListAdapter adapter;
	
	/**
	 * Factory that attaches the given arguments; nothing in this fragment reads them back.
	 */
	public static MobileHomeNoticeFragment getInstance(Bundle bundle){
		MobileHomeNoticeFragment detailFragment = new MobileHomeNoticeFragment();
		detailFragment.setArguments(bundle);
		return detailFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.mobilehome_notice_fragment,
				null);
		view.setOnTouchListener(this);
		emptyloadingview = (ListEmptyLoadingView) view
				.findViewById(R.id.emptyloadingview);
		adapter = new MobileHomeListAdapter(
				getActivity());
		emptyloadingview.mListView.setDividerHeight((int) getActivity()
				.getResources().getDimension(R.dimen.dividerheight));
		emptyloadingview.mListView.setAdapter(adapter);
		emptyloadingview.mListView.setOnItemClickListener(this);
		emptyloadingview.setOnLoadMoreListener(this);
		emptyloadingview.setOnRefreshListener(this);
		emptyloadingview.setFootViewClickListener(this);
		return view;
	}

	/**
	 * Returning true consumes every touch on the root view, so taps on the fragment's background
	 * don't reach the views beneath it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
		// Phones drop the divider set in onCreateView; tablets keep it.
		if (!ToolMethod.isTablet(getActivity())) {
			emptyloadingview.mListView.setDivider(null);
			emptyloadingview.mListView.setDividerHeight(0);
		}
		// Puts the view in its loading state (1) before the first page is requested.
		getBacklogState();
		getMobilePortalList();
	}
	
	@SuppressWarnings("unchecked")
	private void getMobilePortalList() {
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			RequestParams params = new RequestParams();
			// pagerNumber is reset to zero by a refresh and goes up by one after each page that
			// isn't the last, so it names the next page to fetch.
			params.put("pageNumber", adapter.pagerNumber+"");
			params.put("pageSize", 20+"");
			params.put("homeType", "2");
			FieldClient
					.getInstance(getActivity())
					.getMobilePortalList(
							params,
							new FieldClientCallBack(getActivity()) {

								@Override
								public void fieldClientSuccess(Object result) {
									try {
										// Every callback below touches no view unless
										// the fragment is still alive.
										if(isAlive()){
											ListModel<MobileHomeItem> backlog = (ListModel<MobileHomeItem>) result;
											ArrayList<MobileHomeItem> content = backlog.getContent();
											MobileHomeItem mm = null;
											// 0: initial load or pull-to-refresh
											if (emptyloadingview.getLoadingType() == 0) {
												// Resets index so a "before" position left from the
												// previous list is not reused.
												adapter.clear();
												adapter.index = 0;
												emptyloadingview.mListView.onRefreshComplete();
												emptyloadingview.mListView.onRefreshComplete(new SimpleDateFormat(
														"MM-dd HH:mm",
														Locale.getDefault()).format(new Date()));
												if(content.size()>0){
													
													
													adapter.setArrayList(content);
													// items older than seven days go under the "before" header
													Calendar calendar = Calendar.getInstance();
													calendar.set(Calendar.DATE, calendar.get(Calendar.DATE)-7);
													Log.d("SimpleDateFormat", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar.getTime()));
													int index = 0;
													boolean flag = false;
													// Finds the first item older than the cutoff; every
													// row after it is treated as old.
													for (int i = 0; i < content.size(); i++) {
														MobileHomeItem homeItem = content.get(i);
														if (homeItem.getUpdateDate() < calendar.getTimeInMillis()) {
															index = i;
															flag = true;
															break;
														}
														
													}
													// A "last" header goes on top only when the top item
													// is recent. Its pageSize counts the recent rows:
													// index, or the whole page when nothing is old. With
													// a first old item at 5, the header counts 5.
													if(content.get(0).getUpdateDate() >= calendar.getTimeInMillis()){
														mm = new MobileHomeItem();
														mm.setId(-1L);
														mm.setUpdateDate((Calendar.getInstance()).getTimeInMillis());
														mm.setTitle(getString(R.string.last));
														mm.setPageSize(index==0? content.size():index);
														adapter.getArrayList().add(0,mm);
													}
													if(flag){
														// The +1 allows for the "last" header inserted
														// above. For example, with 20 items whose first old
														// one is at 5, "last" sits at 0 and "before" goes in
														// at 6 with a count of 15. If the very first item is
														// old, there is no "last" header and "before" goes
														// at 0.
														adapter.index = index==0? index:index+1;
														mm = new MobileHomeItem();
														mm.setId(-2L);
														mm.setTitle(getString(R.string.before));
														mm.setUpdateDate(content.get(content.size()-1).getUpdateDate());
														mm.setPageSize(content.size()-index);
														adapter.getArrayList().add(adapter.index,mm);
													}else{
														if(content.get(0).getUpdateDate() < calendar.getTimeInMillis()){
															mm = new MobileHomeItem();
															mm.setId(-2L);
															mm.setTitle(getString(R.string.before));
															mm.setUpdateDate(content.get(content.size()-1).getUpdateDate());
															mm.setPageSize(content.size());
															adapter.index = 0;
															adapter.getArrayList().add(adapter.index,mm);
														}
													}
												}
											} else {
												// Load more appends this page. adapter.index <= 0
												// with no "before" header (id -2) at position 0
												// means there is none yet, so this page may need to
												// start one; one at 0 (the whole first page was old)
												// grows like any other.
												adapter.setArrayList(content);
												if(content.size()>0){
													if(adapter.index<=0 && adapter.getArrayList().get(0).getId() != -2){
														Calendar calendar = Calendar.getInstance();
														calendar.set(Calendar.DATE, calendar.get(Calendar.DATE)-7);
														int index = 0;
														boolean flag = false;
														for (int i = 0; i < content.size(); i++) {
															MobileHomeItem homeItem = content.get(i);
															if (homeItem.getUpdateDate() < calendar.getTimeInMillis()) {
																index = i;
																flag = true;
																break;
															}
															
														}
														if(flag){
															mm = new MobileHomeItem();
															mm.setId(-2L);
															mm.setTitle(getString(R.string.before));
															mm.setUpdateDate(content.get(content.size()-1).getUpdateDate());
															mm.setPageSize(content.size()-index);
															// getCount() now includes the appended page. With 10
															// rows before and a 20-item page whose first old item
															// is 5, the "before" position is 30 - 20 + 5 = 15.
															adapter.index = adapter.getCount()-content.size()+index;
															adapter.getArrayList().add(adapter.index,mm);
															// Once the boundary is known, the "last" header's
															// count becomes the rows between it and "before":
															// the "before" position minus one for the "last"
															// header itself.
															mm = adapter.getArrayList().get(0);
															if(mm.getId() == -1){
																mm.setPageSize(adapter.index-1);
															}
															Log.d(TAG, mm.getTitle());
														}
													}else{
														// A "before" header already exists, so the whole
														// page counts as old. Its count grows by the page
														// size, and its date moves to the last item of the
														// page.
														mm = adapter.getArrayList().get(adapter.index);
														mm.setUpdateDate(content.get(content.size()-1).getUpdateDate());
														mm.setPageSize(mm.getPageSize().intValue()+content.size());
													}
												}
												
											}
											adapter.notifyDataSetChanged();

											// The last page removes the footer so no further loads
											// are offered; any other page advances pagerNumber for
											// the next request.
											if (backlog.getLastPage())
												emptyloadingview
														.removeFooterView();
											else
												adapter.pagerNumber++;
											getBacklogFinishState();
										}
									} catch (Exception e) {
										e.printStackTrace();
										// Any exception while the list is built goes to
										// fieldClientFailed, so the refresh indicator and the
										// loading state are still closed.
										fieldClientFailed(null);
									}
								}

								@Override
								public void fieldClientFailed(Object result) {
									if(isAlive()){
										// Only a first load or refresh (type 0) has a
										// pull-to-refresh header to close; a failed load-more just
										// shows the message and settles the state.
										if (emptyloadingview.getLoadingType() == 0) {
											emptyloadingview.mListView
													.onRefreshComplete();
											emptyloadingview.mListView
													.onRefreshComplete(new SimpleDateFormat(
															"MM-dd HH:mm",
															Locale.getDefault())
															.format(new Date()));
										}
										toast(getString(R.string.getdata_failed));
										getBacklogFinishState();
									}
								}
							});
		} else {
			// With no network, no request is sent; the same cleanup runs after a 500 ms delay on
			// the thread's Handler.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(isAlive()){
						if (emptyloadingview.getLoadingType() == 0) {
							emptyloadingview.mListView.onRefreshComplete();
							emptyloadingview.mListView
									.onRefreshComplete(new SimpleDateFormat(
											"MM-dd HH:mm", Locale.getDefault())
											.format(new Date()));
						}
						toast(getString(R.string.network_unavailable));
						getBacklogFinishState();
					}
				}
			}, 500);
		}
	}
	
	/*
	 * 显示正在刷新
	 */
	private void getBacklogState() {
		if(isAlive())
			emptyloadingview.update(1);
	}
	
	/*
	 * 刷新结束
	 */
	private void getBacklogFinishState() {
		// Only item rows decide the result: the list adapter's count minus its header and footer
		// views, so a list holding just the pull-to-refresh views shows the empty state (3).
		if(isAlive()){
			// 2: has data, 3: empty
			if (emptyloadingview.mListView.getAdapter().getCount() - emptyloadingview.mListView.getHeaderViewsCount() - emptyloadingview.mListView.getFooterViewsCount() > 0)
				emptyloadingview.update(2);
			else
				emptyloadingview.update(3);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pull-to-refresh header and footer are list rows too, but they carry no item tag.
		if(view.getId() == R.id.pulltorefresh_headview_id || view.getId() == R.id.pulltorefresh_footerview_id)
			return;
		MobileHomeItem mMobileHomeItem = (MobileHomeItem) view
				.getTag(R.id.item);
		// Only real items open; the inserted "last" (-1) and "before" (-2) headers have negative
		// ids.
		if(mMobileHomeItem.getId() >= 0){
			// Marks the item as home type 2, the type this list requests, before passing it on.
			mMobileHomeItem.setHomeType(2);
			if (!ToolMethod.isTablet(getActivity()))
				MobileHomeDetailActivity.toMobileHomeDetailActivity(getActivity(),
						mMobileHomeItem);
			else {
				Bundle bundle = new Bundle();
				bundle.putSerializable("Item", mMobileHomeItem);
				FragmentTransaction transaction = getChildFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.detail,
						MobileHomeNotificationDetailFragment.getInstance(bundle));
				transaction.commit();
			}
			if (ToolMethod.isTablet(getActivity())) {
				// selectedPosition is an adapter position, so the list's header views are
				// subtracted from the clicked list position.
				adapter.selectedPosition = position
						- emptyloadingview.mListView.getHeaderViewsCount();
				adapter.notifyDataSetChanged();
			}
		}
		
	}

	private void toast(String text){
		if(isAlive())
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public void onRefreshPressed() {
	}
	
	@Override
	public boolean isRefresh() {
		return false;
	}

	@Override
	public void onfootClick() {
		// 1: load more
		emptyloadingview.setLoadingType(1);
		getBacklogState();
		getMobilePortalList();
	}

	@Override
	public void onRefresh() {
		Log.d(TAG, "onRefresh()");
		if(!isAlive())
			return;
		// Refresh starts again from page zero; the list is rebuilt in the success callback when
		// the loading type is 0.
		adapter.pagerNumber = 0;
		getMobilePortalList();
	}

	@Override
	public void onLoadMore() {
		Log.e(TAG, "onLoadMore");
		// Fetches whatever page pagerNumber names, which the previous success advanced.
		if(isAlive())
			getMobilePortalList();
	}
}
