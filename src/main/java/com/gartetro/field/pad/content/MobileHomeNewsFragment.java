/*
 * Shows a paged, pull-to-refresh list of mobile portal items of home type 1. Items are fetched 20
 * at a time through FieldClient into the list inside ListEmptyLoadingView. onActivityCreated sets
 * the loading state and asks for the first page; refresh, load-more and footer clicks ask again,
 * using the adapter's pagerNumber as the page cursor. Each response, failure or offline case ends
 * in getBacklogFinishState, which picks the has-data or empty state from the real row count.
 * Tapping a row opens its detail as a new activity on phones, or as a child fragment in
 * R.id.detail on tablets, where the row is also marked selected.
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
import java.util.Date;
import java.util.Locale;

public class MobileHomeNewsFragment extends RootFragment {
	private static final String TAG = "MobileHomeNewsFragment";
	
	/**
	 * Declared as MobileHomeListAdapter so either adapter can be cast to reach pagerNumber, index
	 * and selectedPosition; the phone assignment compiles only because MobileHomeNewsAdapter is a
	 * subtype of it.
	 */
	private MobileHomeListAdapter adapter;	
	private ListEmptyLoadingView emptyloadingview;
	
	public static MobileHomeNewsFragment getInstance(Bundle bundle){
		MobileHomeNewsFragment fragment = new  MobileHomeNewsFragment();
		
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);		
		Log.d(TAG, "onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.mobilehome_news_fragment, null);
		// Returning true from onTouch consumes touches that reach the root view, so they don't
		// fall through to views beneath this fragment.
		view.setOnTouchListener(this);
		
		emptyloadingview = (ListEmptyLoadingView)view.findViewById(R.id.emptyloadingview);
		// Phones get MobileHomeNewsAdapter and tablets get MobileHomeListAdapter; the same
		// isTablet test later decides dividers, detail navigation and selection highlighting.
		if (!ToolMethod.isTablet(getActivity())) 
			adapter = new MobileHomeNewsAdapter(getActivity()); 
		else  
			adapter = new MobileHomeListAdapter(getActivity());
		
		// On phones this divider height is set back to zero in onActivityCreated.
		emptyloadingview.mListView.setDividerHeight((int) getActivity().getResources().getDimension(R.dimen.dividerheight));  
		emptyloadingview.mListView.setAdapter(adapter);
		emptyloadingview.mListView.setOnItemClickListener(this);
		emptyloadingview.setOnLoadMoreListener(this);
		emptyloadingview.setOnRefreshListener(this);
		
		emptyloadingview.setFootViewClickListener(this);
		
		return view;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");	
		
		if (!ToolMethod.isTablet(getActivity()))  {
			// 手机上不显示分隔线
			emptyloadingview.mListView.setDivider(null);  
			emptyloadingview.mListView.setDividerHeight(0);
		} 
		
		// The loading state is shown before the request so it covers the wait; the first request
		// uses whatever pagerNumber the new adapter starts with.
		getBacklogState();
		getMobilePortalList();
	}
	
	private void getMobilePortalList() {
		if(NetworkUtil.isNetworkAvailable(getActivity())) {
			RequestParams params = new RequestParams(); 
			// pagerNumber is the page cursor: onRefresh sets it to 0 and each page that isn't the
			// last advances it, so requests go 0, 1, 2 until getLastPage is true.
			params.put("pageNumber", ""+((MobileHomeListAdapter)adapter).pagerNumber); 
			params.put("pageSize", "20");
			params.put("homeType", "1");
			
			FieldClient.getInstance(getActivity()).getMobilePortalList(params, new FieldClientCallBack(getActivity()){
				@SuppressWarnings("unchecked")
				public void fieldClientSuccess(Object result) {        			
					try {
						// isAlive() guards every UI touch in callbacks. The response may arrive
						// after the view is gone, and emptyloadingview would then be stale.
						if (isAlive()) {
							ListModel<MobileHomeItem> backlog = ( ListModel<MobileHomeItem>) result;
							
							ArrayList<MobileHomeItem> content = backlog.getContent();
							
							// 0：下拉刷新
							if (emptyloadingview.getLoadingType() == 0) {
								// A refresh response replaces the list, so the old rows and the
								// adapter's index are reset before the new page is handed to
								// setArrayList.
								adapter.clear();
								((MobileHomeListAdapter)adapter).index = 0;
								
								emptyloadingview.mListView.onRefreshComplete();// 下拉刷新完成，更新成功后恢复进入界面时的显示
								// The second call stamps the refresh with the current local time
								// in month-day hour:minute form.
								emptyloadingview.mListView.onRefreshComplete(new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault()).format(new Date()));
							}
			        		adapter.setArrayList(content);
			        		adapter.notifyDataSetChanged();
							
			        		// On the last page the footer is removed, so no further load-more is
			        		// offered; otherwise the cursor moves to the next page.
			        		if (backlog.getLastPage()) {
								emptyloadingview.removeFooterView();
							} else {
								((MobileHomeListAdapter)adapter).pagerNumber++;
							}
			        		
		        			getBacklogFinishState();
						}		        			
	        		} catch (Exception e) {
						// Any failure while handling the result, such as a result that isn't a
						// ListModel, goes to fieldClientFailed, so the refresh header still closes
						// and the finish state is still set.
						e.printStackTrace(); 
						fieldClientFailed(null);
					}
				}
				
				public void fieldClientFailed(Object result) {	
					if(isAlive()) {
						if (emptyloadingview.getLoadingType() == 0) {
							emptyloadingview.mListView.onRefreshComplete();// 下拉刷新完成，更新失败后恢复进入界面时的显示
							emptyloadingview.mListView.onRefreshComplete(new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault()).format(new Date()));							
						}
						toast(getString(R.string.getdata_failed));
						getBacklogFinishState();
					}
				}
			});
		} else {
			// With no network, no request is sent; after 500 ms the same cleanup as a failed
			// request runs with a network-unavailable toast, so the loading state is visible
			// briefly first.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if(isAlive()) {
						if (emptyloadingview.getLoadingType() == 0) {
							emptyloadingview.mListView.onRefreshComplete();// 下拉刷新完成，更新失败后恢复进入界面时的显示
							emptyloadingview.mListView.onRefreshComplete(new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault()).format(new Date()));							
						}
						toast(getString(R.string.network_unavailable));
						getBacklogFinishState();
					}
				}
			}, 500);  
		}		
	}
	
	private void getBacklogState() {
		if(isAlive()) {
			// 1：加载中
			emptyloadingview.update(1);
		}
	}
	
	private void getBacklogFinishState() {
		if(isAlive()) {
			// 2：有数据，3：无数据
			if ((emptyloadingview.mListView.getAdapter().getCount() - emptyloadingview.mListView.getHeaderViewsCount() - emptyloadingview.mListView.getFooterViewsCount()) > 0) {
				emptyloadingview.update(2);
			} else {
				emptyloadingview.update(3);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on the pull-to-refresh header or footer do nothing.
		if (view.getId() == R.id.pulltorefresh_headview_id
				|| view.getId() == R.id.pulltorefresh_footerview_id){
			
		} else {
			MobileHomeItem item = (MobileHomeItem)view.getTag(R.id.item);
			
			// Rows with a negative id open nothing.
			if (item.getId() >= 0) {
				item.setHomeType(1);
				
				if (!ToolMethod.isTablet(getActivity()))  {
					MobileHomeDetailActivity.toMobileHomeDetailActivity(getActivity(), item);
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("Item", item);
					
					FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.detail, MobileHomeNotificationDetailFragment.getInstance(bundle));
					fragmentTransaction.commit();
				}
				
				if (ToolMethod.isTablet(getActivity()))  {
					((MobileHomeListAdapter)adapter).selectedPosition = position - emptyloadingview.mListView.getHeaderViewsCount();
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	private void toast(String text) {		
		if (isAlive()) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();	
		}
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
		// 1：点击底部加载
		emptyloadingview.setLoadingType(1);	
		// The footer click is marked as loading type 1, so the success path appends rather than
		// clearing as it does for type 0.
		getBacklogState();
		getMobilePortalList();
	}
	
	@Override
	public void onRefresh() {
		Log.d(TAG, "onRefresh()");
		if (isAlive()) {
			((MobileHomeListAdapter)adapter).pagerNumber = 0;
			getMobilePortalList();
		}
	}
	
	@Override
	public void onLoadMore() {
		Log.e(TAG, "onLoadMore");
		if (isAlive()) {
			// Load more asks for the page pagerNumber already points at, because the last
			// successful non-final page advanced it.
			getMobilePortalList();
		}
	}
	
	@Override
	public void onDestroy() {	
		Log.e(TAG, "onDestroy");
		super.onDestroy();
	}
}
