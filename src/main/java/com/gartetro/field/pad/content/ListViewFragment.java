/*
 * Shows one level of a paged item list and moves between levels. It gives the base list class its
 * row adapter and builds each page request. A tapped row that has children adds a new instance of
 * this fragment for that child onto the back stack. A tapped leaf row opens the detail activity
 * for request code 100, and an OK result from it calls onRefresh. The back button and
 * onBackPressed pop one level at a time from the same fragment manager.
 */
package com.gartetro.field.pad.content;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.gartetro.field.R;
import com.gartetro.field.pad.content.detail.ListViewDetailActivity;
import com.gartetro.field.pad.tool.ToolMethod;
import com.galdatec.fieldandroid.model.ListViewItem;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.demo.util.NetworkUtil;
import com.loopj.android.http.RequestParams;

public class ListViewFragment extends ListFragment<ListViewItem> {
    private static final String TAG = "ListViewFragment";
    private Dialog dialog;

    /**
     * Stores the bundle as the fragment's arguments. The same factory builds the root level in
     * ListViewModuleFragment and each child level in onItemClick, both with the keys "mModuleId"
     * and "Item".
     */
    public static ListViewFragment getInstance(Bundle bundle) {
        ListViewFragment fragment = new ListViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 100, the code used in onItemClick, reloads the list.
        // A cancelled detail screen or any other request code leaves the rows as they are.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            onRefresh();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        ToolMethod.isTablet(getActivity());
        getArguments().getInt("index");
    }

    @Override
    public ListViewAdapter<ListViewItem> setAdapter() {
        Log.d(TAG, "setAdapter");
        // The base class gets a ListViewListAdapter, which is also the type that getBacklogAdapter
        // casts back to.
        return new ListViewListAdapter(getActivity());
    }

    @Override
    public void getDatas(FieldClientCallBack fieldClientCallBack) {
        // The page number comes from the adapter's pagerNumber as a string, and the page size is
        // fixed at 20. The node id comes from moduleItem, so each level asks only for its own
        // node's children. The caller's callback receives the result.
        RequestParams params = new RequestParams();
        params.put("moduleId", mModuleId);
        params.put("pageNumber", adapter.pagerNumber + "");
        params.put("pageSize", "20");
        params.put("nodeId", moduleItem.getModuleNodeId());
        FieldClient.getInstance(getActivity()).getListViewList(params,fieldClientCallBack);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh header and footer rows carry no item tag, so they are left out
        // before the cast below.
        if (view.getId() == R.id.pulltorefresh_headview_id) {
            return;
        } else if (view.getId() == R.id.pulltorefresh_footerview_id) {
            return;
        }
        // ListViewListAdapter.getView stores each row's ListViewItem under the R.id.item tag.
        Object obj = view.getTag(R.id.item);
        ListViewItem item = (ListViewItem) obj;
        if (item.getHasChildren()) {
            Bundle bundle = new Bundle();
            bundle.putString("mModuleId", mModuleId);
            bundle.putSerializable("Item", item);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // The child level goes into the same container and onto the back stack, so back
            // returns to this level with its rows still loaded.
            fragmentTransaction.add(R.id.realtivelayout, getInstance(bundle));
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else {
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                Intent intent = new Intent(getActivity(), ListViewDetailActivity.class);
                // The detail activity receives the whole item under the key "backlog_uri".
                intent.putExtra("backlog_uri", item);
                // Started for request code 100 from this fragment, so an approval reloads this list.
                startActivityForResult(intent, 100);
            } else {
                toast(getString(R.string.network_unavailable));
            }
        }
    }

    public int getNumber() {
    	// Counts only the data rows, because the list's adapter also counts header and footer
    	// views. For example, 20 items with one header and one footer give 22 - 1 - 1 = 20.
    	return emptyloadingview.mListView.getAdapter().getCount() - emptyloadingview.mListView.getHeaderViewsCount()- emptyloadingview.mListView.getFooterViewsCount();
    }

    @Override
    public boolean onBackPressed() {
        if (isAlive()) {
            FragmentManager mFm = getFragmentManager();
            // Returns false after popping a level, and true when there is nothing left to pop or
            // isAlive() is false.
            if (mFm.getBackStackEntryCount() > 0) {
                mFm.popBackStack();
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The back image runs the same pop logic as the back button, and the boolean result is
        // ignored. btn_back dismisses the dialog only when one is held.
        if (v.getId() == R.id.iv_backlog_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_back) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * A ListView wraps its adapter in a HeaderViewListAdapter once it has header or footer views,
     * so the wrapper is unwrapped to reach the ListViewListAdapter. Any other adapter type makes
     * the cast throw ClassCastException.
     */
    private ListViewListAdapter getBacklogAdapter() {
        ListViewListAdapter adapter = null;
        if (emptyloadingview.mListView.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) emptyloadingview.mListView.getAdapter();
            adapter = (ListViewListAdapter) listAdapter.getWrappedAdapter();
        } else {
            adapter = (ListViewListAdapter) emptyloadingview.mListView.getAdapter();
        }
        return adapter;
    }

}
