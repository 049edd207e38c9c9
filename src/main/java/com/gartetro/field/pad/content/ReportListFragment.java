/*
 * Lists one level of a report tree page by page, relying on GridFragment's paging and callback
 * flow with ReportListAdapter rows. Tapping an item with children stacks a new ReportListFragment
 * for that item on the same fragment manager, which ReportFragment.onBackPressed pops. Tapping a
 * leaf opens ReportDetailActivity when a network is available.
 */
package com.gartetro.field.pad.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gartetro.field.R;
import com.gartetro.field.pad.content.detail.ReportDetailActivity;
import com.galdatec.fieldandroid.model.ReportItem;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.demo.util.NetworkUtil;
import com.loopj.android.http.RequestParams;

public class ReportListFragment extends GridFragment<ReportItem> {

    /**
     * Obtained in onAttach, so getDatas must not run before the fragment is attached.
     */
    private FieldClient mClient;

    private Activity mActivity;

    /**
     * The bundle carries "mModuleId" and "Item", as built by ReportFragment.initData and by
     * onItemClick below.
     */
    public static ReportListFragment getInstance(Bundle bundle) {

        ReportListFragment fragment = new ReportListFragment();

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        mClient = FieldClient.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public ListViewAdapter<ReportItem> setAdapter() {
        return new ReportListAdapter(getActivity());
    }

    /**
     * Requests the adapter's current page of 20 for this module and node with an empty search
     * term, and the given callback handles the response.
     */
    @Override
    public void getDatas(FieldClientCallBack fieldClientCallBack) {
        RequestParams params = new RequestParams();
        params.put("moduleId", mModuleId);
        params.put("pageNumber", adapter.pagerNumber + "");
        params.put("pageSize", "20");
        params.put("nodeId", moduleItem.getModuleNodeId());
        params.put("search", "");
        mClient.getReportList(params, fieldClientCallBack);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view.getId() != R.id.pulltorefresh_headview_id
                && view.getId() != R.id.pulltorefresh_footerview_id) {
            ReportItem reportItem = (ReportItem) view.getTag(R.id.item);
            // Using add instead of replace keeps this level beneath the new one, and the back
            // stack entry lets back return to it.
            if (reportItem.getHasChildren()) {
                Bundle data = new Bundle();
                data.putString("mModuleId", mModuleId);
                data.putSerializable("Item", reportItem);
                FragmentManager mFm = getFragmentManager();
                FragmentTransaction mFt = mFm.beginTransaction();
                mFt.add(R.id.realtivelayout, getInstance(data));
                mFt.addToBackStack(null);
                mFt.commit();
            } else {
                // Without a network, tapping a leaf only shows a toast.
                if (NetworkUtil.isNetworkAvailable(mActivity)) {
                    Intent intent = new Intent(mActivity, ReportDetailActivity.class);
                    // The whole item is passed under the "report_uri" extra.
                    intent.putExtra("report_uri", reportItem);
                    startActivity(intent);
                } else
                    toast(getString(R.string.network_unavailable));
            }
        }
    }
}
