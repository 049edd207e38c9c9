/*
 * Shows a paged, pull-to-refresh list of home items fetched from the server and opens the detail
 * of a tapped item. onCreateView connects the list to this fragment for item clicks, refresh,
 * load-more and footer clicks. onActivityCreated shows the loading state and requests the first
 * page. Every load goes through getMobilePortalList: it sends the adapter's pagerNumber as the
 * page, hands the rows to the adapter, advances pagerNumber unless the page was the last, and ends
 * in getBacklogFinishState, which picks the content or empty state. Whether a response clears the
 * list first depends on the view's loading type, which onfootClick sets to 1.
 */
package com.gartetro.field.pad.content;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.content.detail.MobileHomeDetailActivity;
import com.gartetro.field.pad.tool.ToolMethod;
import com.gartetro.field.pad.view.ListEmptyLoadingView;
import com.galdatec.fieldandroid.model.DocumentYearOrMonth;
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

public class MobileHomeDocumentListFragment extends RootFragment {
    private static final String TAG = "MobileHomeNotificationFragment";
    private ListEmptyLoadingView emptyloadingview;
    /**
     * Holds the displayed rows, the next page number to request (pagerNumber) and, on tablets, the
     * highlighted row (selectedPosition).
     */
    private MobileHomeListAdapter adapter;

    public static MobileHomeDocumentListFragment getInstance(Bundle bundle) {
        MobileHomeDocumentListFragment f = new MobileHomeDocumentListFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.mobilehome_document_list_fragment, null);
        view.setOnTouchListener(this);
        emptyloadingview = (ListEmptyLoadingView) view.findViewById(R.id.emptyloadingview);
        adapter = new MobileHomeListAdapter(getActivity());
        // The divider dimension comes back as a float in pixels and is truncated by the int cast.
        emptyloadingview.mListView.setDividerHeight((int) getActivity().getResources().getDimension(
                R.dimen.dividerheight));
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
        // Switches the view into its loading state before the first request is sent.
        getBacklogState();
        getMobilePortalList();
    }

    /**
     * With a network, one page is requested through FieldClient and the callback finishes the
     * load. Without one, no request is sent; after a 500 ms delay, the same finishing steps as a
     * failed request run, with a network-unavailable toast.
     */
    private void getMobilePortalList() {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            RequestParams params = new RequestParams();
            // pagerNumber is read at request time. For example, starting from 0 with non-last
            // pages, successive loads send pageNumber "0", then "1", then "2".
            int pagerNumber = adapter.pagerNumber;
            params.put("pageNumber", pagerNumber + "");
            // The page size is fixed at 20 and homeType at 0; every parameter is sent as a string.
            params.put("pageSize", 20 + "");
            params.put("homeType", 0 + "");
            String log = params.toString();
            Log.d(TAG, log);
            FieldClient.getInstance(getActivity()).getMobilePortalList(params, new FieldClientCallBack(getActivity()) {
                @Override
                public void fieldClientSuccess(Object obj) {
                    try {
                        // Every async path checks isAlive() first and stops when it returns false;
                        // the UI is only touched when it returns true.
                        if (!isAlive()) {
                            return;
                        }
                        // The response is cast without a check. Any exception in this block is
                        // caught and only printed, and in that case getBacklogFinishState is not
                        // reached.
                        ListModel<MobileHomeItem> backlog = (ListModel<MobileHomeItem>) obj;
                        ArrayList<MobileHomeItem> arrayList = backlog.getContent();
                        // loading type 0: pull-to-refresh
                        if (emptyloadingview.getLoadingType() == 0) {
                            // Clearing before the new rows are set makes a pull-to-refresh replace
                            // the list. The second onRefreshComplete call passes the current time,
                            // formatted as month-day hour:minute text.
                            adapter.clear();
                            emptyloadingview.mListView.onRefreshComplete();
                            emptyloadingview.mListView.onRefreshComplete(new SimpleDateFormat(
                                    "MM-dd HH:mm", Locale.getDefault()).format(new Date()));
                        }
                        adapter.setArrayList(arrayList);
                        adapter.notifyDataSetChanged();
                        // After the last page the footer is removed, so no further load is
                        // offered. Otherwise pagerNumber moves on, so the next load-more asks for
                        // the following page.
                        if (backlog.getLastPage()) {
                            emptyloadingview.removeFooterView();
                        } else {
                            adapter.pagerNumber++;
                        }
                        getBacklogFinishState();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fieldClientFailed(Object obj) {
                    if (!isAlive()) {
                        return;
                    }
                    // A failure leaves pagerNumber unchanged, so the next load asks for the same
                    // page again. Only a pull-to-refresh has a refresh indicator to close.
                    if (emptyloadingview.getLoadingType() == 0) {
                        emptyloadingview.mListView.onRefreshComplete();
                        emptyloadingview.mListView.onRefreshComplete(new SimpleDateFormat(
                                "MM-dd HH:mm", Locale.getDefault()).format(new Date()));
                    }
                    toast(getString(R.string.getdata_failed));
                    getBacklogFinishState();
                }
            });
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAlive()) {
                        return;
                    }
                    if (emptyloadingview.getLoadingType() == 0) {
                        emptyloadingview.mListView.onRefreshComplete();
                        emptyloadingview.mListView.onRefreshComplete(new SimpleDateFormat(
                                "MM-dd HH:mm", Locale.getDefault()).format(new Date()));
                    }
                    toast(getString(R.string.network_unavailable));
                    getBacklogFinishState();
                }
            }, 500);
        }
    }

    /**
     * Sets state code 1, the state shown while a load is running; 2 and 3 are the finishing states
     * chosen by getBacklogFinishState.
     */
    private void getBacklogState() {
        if (!isAlive()) {
            return;
        }
        emptyloadingview.update(1);
    }

    private void getBacklogFinishState() {
        if (!isAlive()) {
            return;
        }
        // 若无数据，则显示空界面
        if (emptyloadingview.mListView.getAdapter().getCount() - emptyloadingview.mListView.getHeaderViewsCount()
                - emptyloadingview.mListView.getFooterViewsCount() > 0) {
            emptyloadingview.update(2);
        } else {
            emptyloadingview.update(3);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on the pull-to-refresh header or footer are not list items and are ignored.
        int viewId = view.getId();
        if (viewId == R.id.pulltorefresh_headview_id || viewId == R.id.pulltorefresh_footerview_id) {
            return;
        }
        // The item comes from the keyed tag that row binding sets. Items with a negative id open
        // nothing; other items get homeType 3 before they are passed on.
        MobileHomeItem item = (MobileHomeItem) view.getTag(R.id.item);
        if (item.getId() < 0) {
            return;
        } else {
            item.setHomeType(3);
        }

        // Phones open a separate detail activity. Tablets instead replace the R.id.detail
        // container through this fragment's child manager.
        if (!ToolMethod.isTablet(getActivity())) {
            MobileHomeDetailActivity.toMobileHomeDetailActivity(getActivity(), item);
        } else {
            // 触发平板界面左右界面的跳转变化
            Bundle bundle = new Bundle();
            bundle.putSerializable("Item", item);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.detail, MobileHomeDocumentDetailFragment.getInstance(bundle));
            fragmentTransaction.commit();
        }
        if (ToolMethod.isTablet(getActivity())) {
            // The ListView position counts header rows, so they are subtracted to index the
            // adapter. With one header, tapping position 3 highlights adapter row 2.
            adapter.selectedPosition = position - emptyloadingview.mListView.getHeaderViewsCount();
            adapter.notifyDataSetChanged();
        }

    }

    private void toast(String s) {
        if (!isAlive()) {
            return;
        }
        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isRefresh() {
        return false;
    }

    @Override
    public void onfootClick() {
        // Loading type 1 is not the pull-to-refresh type 0, so the response is added without
        // clearing the list. The loading state is shown before the request is sent.
        emptyloadingview.setLoadingType(1);
        getBacklogState();
        getMobilePortalList();
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh()");
        if (!isAlive()) {
            return;
        }
        // Restarts paging from page 0. This path does not call getBacklogState, so the loading
        // state is not shown first.
        adapter.pagerNumber = 0;
        getMobilePortalList();
    }

    @Override
    public void onLoadMore() {
        Log.e(TAG, "onLoadMore");
        if (!isAlive()) {
            return;
        }
        // Requests the page stored in pagerNumber, which the previous successful non-last page has
        // already advanced.
        getMobilePortalList();
    }

    /**
     * A list adapter for DocumentYearOrMonth rows with its own pagerNumber. setArrayList appends
     * and ignores null, so only clear() removes rows.
     */
    class DocumentListAdapter extends BaseAdapter {
        public int pagerNumber = 0;
        private Context mContext;
        private ArrayList<DocumentYearOrMonth> mArrayList;

        public DocumentListAdapter(Context context) {
            mContext = context;
            mArrayList = new ArrayList<DocumentYearOrMonth>();
        }

        public ArrayList<DocumentYearOrMonth> getArrayList() {
            return mArrayList;
        }

        public void setArrayList(ArrayList<DocumentYearOrMonth> ArrayList) {
            if (ArrayList != null) {
                mArrayList.addAll(ArrayList);
            }
        }

        public void clear() {
            mArrayList.clear();
        }

        @Override
        public int getCount() {
            return mArrayList == null ? 0 : mArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return mArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            DocumentYearOrMonth mm = (DocumentYearOrMonth) getItem(position);
            // The first binding inflates the row and caches its three TextViews in a ViewHolder
            // under the plain tag; later bindings reuse the row and read the holder back.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.home_document_list_item, null);
                viewHolder.year = (TextView) convertView.findViewById(R.id.year);
                viewHolder.month = (TextView) convertView.findViewById(R.id.month);
                viewHolder.count = (TextView) convertView.findViewById(R.id.count);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.year.setText("月/2014");
            // The numbers are joined with "" so that setText gets a string; setText(int) would
            // treat the value as a resource id.
            viewHolder.month.setText(mm.getYearOrMonth() + "");
            viewHolder.count.setText(mm.getSize() + "");
            // The row object is stored under the keyed tag R.id.item, separate from the
            // ViewHolder's plain tag, so onItemClick can read it back.
            convertView.setTag(R.id.item, mm);
            return convertView;
        }

        class ViewHolder {
            TextView year;
            TextView month;
            TextView count;
        }

    }

}
