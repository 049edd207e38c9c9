/*
 * Base class for paged lists whose subclasses supply the adapter and the request.
 * onActivityCreated swaps in the item's title, shows the loading state and requests the current
 * page. On success a refresh (loadingType 0) clears the adapter before adding the page. The footer
 * is then removed on the last page; otherwise it is added and adapter.pagerNumber is advanced.
 * Pull-to-refresh and the refresh button reset to page 0, the footer click loads the next page,
 * and the saved activity title is put back in onDestroy.
 */
package com.gartetro.field.pad.content;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.galdatec.fieldandroid.model.ModuleItemBase;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.demo.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public abstract class ListFragment<T> extends RootFragment {

    /**
     * Read from the "mModuleId" argument; this class does not use it, but subclasses can read it.
     */
    public String mModuleId;

    /**
     * Activity title saved by resetTitle and put back in onDestroy.
     */
    private String restoreTitle;
    public ListEmptyLoadingView emptyloadingview;
    public ListViewAdapter<T> adapter;
    public ListViewAdapter<T> getAdapter(){
        return adapter;
    }

    public ModuleItemBase moduleItem;
    private static final String TAG = "AddressListFragment";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        // Arguments must hold a serializable ModuleModelItemBase-compatible "Item", whose title
        // resetTitle shows, and a "mModuleId" string.
        moduleItem = (ModuleItemBase) getArguments().getSerializable("Item");
        mModuleId = getArguments().getString("mModuleId");
        Log.d(TAG, "onCreate");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.listview_layout, null);
        // onTouch always returns true, so every touch reaching the root view is consumed and does
        // not pass to views behind it.
        view.setOnTouchListener(this);
        emptyloadingview = (ListEmptyLoadingView) view.findViewById(R.id.emptyloadingview);
        // The subclass factory runs once for each view created. Its result is the adapter whose
        // pagerNumber drives paging.
        adapter = setAdapter();
        emptyloadingview.mListView.setAdapter(adapter);
        emptyloadingview.mListView.setOnItemClickListener(this);
        emptyloadingview.setOnLoadMoreListener(this);
        emptyloadingview.setOnRefreshListener(this);
        emptyloadingview.setFootViewClickListener(this);
        return view;
    }

    /**
     * Sends success and failure to onFieldClientSuccess and onFieldClientFailed. When offline, no
     * request is made and onFieldNetworkError runs 500 ms later through a Handler on the calling
     * thread's looper.
     */
    public void getDatasByNodeId(){

        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            getDatas(new FieldClientCallBack(getActivity()) {
                @Override
                public void fieldClientSuccess(Object result) {
                    onFieldClientSuccess(result);
                }

                @Override
                public void fieldClientFailed(Object result) {
                    onFieldClientFailed(result);
                }
            });
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onFieldNetworkError();
                }
            }, 500);
        }
    }

    public abstract ListViewAdapter<T> setAdapter();
    /**
     * Implementations must issue the request and report through the given callback, whose success
     * result must be a ListModel of T.
     */
    public abstract void getDatas(FieldClientCallBack response);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        resetTitle();
        // loadingType 0 makes the next success clear the adapter before adding results;
        // onfootClick sets 1 so results are kept.
        emptyloadingview.setLoadingType(0);
        getBacklogState();
        getDatasByNodeId();
    }

    public void onFieldClientSuccess(Object result) {
        if (isAlive()) {
            ListModel<T> videos = (ListModel<T>) result;

            ArrayList<T> content = videos.getContent();
            // Only a refresh ends the pull-to-refresh header, stamping it with the current time in
            // the "MM-dd HH:mm" pattern.
            if (emptyloadingview.getLoadingType() == 0) {
                adapter.clear();
                emptyloadingview.mListView.onRefreshComplete();
                emptyloadingview.mListView.onRefreshComplete(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));
            }

            // Whether setArrayList appends or replaces is up to the subclass adapter. After
            // clear() on a refresh, the page becomes the whole list.
            adapter.setArrayList(content);
            adapter.notifyDataSetChanged();

            // When more pages remain, pagerNumber goes up by one, so after the first page it moves
            // from 0 to 1 for the next request.
            if(videos.getLastPage()){
                emptyloadingview.removeFooterView();
            }else {
            	emptyloadingview.addFooterView();
            	adapter.pagerNumber++;
            }
            getBacklogFinishState();

        }
    }

    public void onFieldClientFailed(Object result) {
        if (isAlive()) {
            if (emptyloadingview.getLoadingType() == 0) {
                emptyloadingview.mListView.onRefreshComplete();
                emptyloadingview.mListView.onRefreshComplete(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));
            }
            // Every failure is reported with the network-unavailable message, whatever the result
            // holds.
            toast(getString(R.string.network_unavailable));
            getBacklogFinishState();
        }
    }

    public void onFieldNetworkError() {
        if (isAlive()) {
            if (emptyloadingview.getLoadingType() == 0) {
                emptyloadingview.mListView.onRefreshComplete();
                emptyloadingview.mListView.onRefreshComplete(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));

            }
            toast(getString(R.string.network_unavailable));
            getBacklogFinishState();
        }
    }

    public void getBacklogState() {
        // State 1 is set before each request; getBacklogFinishState later sets 2 or 3.
        emptyloadingview.update(1);
    }

    public void getBacklogFinishState() {
        // The list's adapter count includes header and footer views, so they are subtracted. A
        // count of 5 with one header and one footer leaves 3 data rows and picks state 2; 0 rows
        // picks state 3.
        if (emptyloadingview.mListView.getAdapter().getCount() - emptyloadingview.mListView.getHeaderViewsCount()- emptyloadingview.mListView.getFooterViewsCount() > 0) {
            emptyloadingview.update(2);
        } else {
            emptyloadingview.update(3);
        }
    }

    public void toast(String text){
        if(isAlive()){
            Toast.makeText(getActivity(),text,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view.getId() == R.id.pulltorefresh_headview_id) {
        } else if (view.getId() == R.id.pulltorefresh_footerview_id) {
        }  else {

        }
    }

	
	@Override
	public boolean onBackPressed() {

		boolean isBack = true;
		if (isAlive()) {
            FragmentManager mFm = getFragmentManager();
			// Pops one entry from the host's back stack and returns false when there was one;
			// otherwise returns true.
			if (mFm.getBackStackEntryCount() > 0) {
                mFm.popBackStack();
                isBack = false;
            }
		}
		return isBack;
	}

	@Override
	public void onRefreshPressed() {
		if (isAlive()) {

            // With a child fragment on this list's own back stack, refresh goes to the fragment in
            // R.id.realtivelayout, which must implement IFragmentActivity. Otherwise this list
            // reloads its first page as a refresh.
            FragmentManager mFm = getChildFragmentManager();
            if(mFm.getBackStackEntryCount()>0){
                Fragment fragment = mFm.findFragmentById(R.id.realtivelayout);
                IFragmentActivity fragmentActivity = (IFragmentActivity) fragment;
                fragmentActivity.onRefreshPressed();
            }else {
                if (emptyloadingview != null) {
                    emptyloadingview.setLoadingType(0);
                    adapter.pagerNumber = 0;
                    getBacklogState();
                    getDatasByNodeId();
                }
            }
		}
	}

	@Override
	public boolean isRefresh() {
		return false;
	}

	@Override
	public void onfootClick() {
		emptyloadingview.setLoadingType(1);
		getBacklogState();
		getDatasByNodeId();
	}

	@Override
	public void onRefresh() {
		Log.d(TAG, "onRefresh()");
        if(isAlive()) {
            // A refresh, pulled or after an approval, restarts from page 0 and replaces the list.
            emptyloadingview.setLoadingType(0);
            adapter.pagerNumber = 0;
            getDatasByNodeId();
        }
	}

	@Override
	public void onLoadMore() {
		Log.e(TAG, "onLoadMore");
        if(isAlive()) {
            getDatasByNodeId();
        }
	}
	
	@Override
	public void resetTitle(){
		TabModuleActivity activity = (TabModuleActivity) getActivity();
        restoreTitle = activity.getCurrentTitle();
        activity.reSetTitle(moduleItem.getTitle());
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		restoreTitle();
	}
	
	private void restoreTitle(){
		TabModuleActivity activity = (TabModuleActivity) getActivity();
		 activity.reSetTitle(restoreTitle);
	}

}
