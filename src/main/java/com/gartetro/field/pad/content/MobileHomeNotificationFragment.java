/*
 * Shows a paged list of notification items fetched from the field server, split into a recent
 * group and an older group by synthetic header rows. Pull-to-refresh, load-more and footer taps
 * all lead to getMobilePortalList. It sends adapter.pagerNumber as the page to request and
 * advances it after each page that is not the last. A loading type of 0 rebuilds the list from the
 * returned page, while any other type appends the page and then extends or inserts the older-group
 * header. The adapter's index field keeps that header's position between pages, and
 * getBacklogState and getBacklogFinishState bracket fetches to switch the list view's loading
 * state.
 */
package com.gartetro.field.pad.content;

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

/**
 * 移动门户通知fragment
 */
public class MobileHomeNotificationFragment extends RootFragment {
    private static final String TAG = "MobileHomeNotificationFragment";
    /**
     * List wrapper whose mListView is the pull-to-refresh list; its loading type decides whether a
     * response replaces the rows or is appended to them.
     */
    private ListEmptyLoadingView emptyloadingview;
    /**
     * Holds the rows plus paging state: pagerNumber is the page to request next, index is the
     * position of the older-items header, and selectedPosition is the highlighted row on tablets.
     */
    private MobileHomeListAdapter adapter;

    /**
     * Factory that attaches the given bundle as the fragment's arguments.
     */
    public static MobileHomeNotificationFragment getInstance(Bundle bundle) {
        MobileHomeNotificationFragment fragment = new MobileHomeNotificationFragment();
        fragment.setArguments(bundle);
        return fragment;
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
        // With a null root, the layout parameters declared on the layout's root element are not
        // applied at inflation.
        View view = inflater.inflate(
                R.layout.mobilehome_notification_fragment, null);
        // The root view consumes the touches it receives; see onTouch.
        view.setOnTouchListener(this);
        emptyloadingview = (ListEmptyLoadingView) view
                .findViewById(R.id.emptyloadingview);
        // A new adapter is built with each view, so its paging state starts over whenever the view
        // is recreated.
        adapter = new MobileHomeListAdapter(getActivity());
        // Divider height is set here for every device, and onActivityCreated then removes the
        // dividers on phones.
        emptyloadingview.mListView.setDividerHeight((int) getActivity()
                .getResources().getDimension(R.dimen.dividerheight));
        emptyloadingview.mListView.setAdapter(adapter);
        // This fragment is the item, load-more, refresh and footer listener, so every fetch
        // trigger comes back to getMobilePortalList.
        emptyloadingview.mListView.setOnItemClickListener(this);
        emptyloadingview.setOnLoadMoreListener(this);
        emptyloadingview.setOnRefreshListener(this);
        emptyloadingview.setFootViewClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        // On phones the divider is removed and its height zeroed, overriding the height set in
        // onCreateView.
        if (!ToolMethod.isTablet(getActivity())) {
            emptyloadingview.mListView.setDivider(null);
            emptyloadingview.mListView.setDividerHeight(0);
        }
        // The list is put into loading state 1 before the first page is requested.
        getBacklogState();
        getMobilePortalList();

    }

    /**
     * (更新上下拉)获取移动门户列表
     * 
     */

    private void getMobilePortalList() {

        // Offline, no request is sent, and the delayed branch at the end reports the failure
        // instead.
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            RequestParams params = new RequestParams();
            // pagerNumber is reset to 0 by onRefresh and incremented only after a page that is not
            // the last, so each call requests the next unread page.
            params.put("pageNumber", adapter.pagerNumber + "");
            params.put("pageSize", "20");
            // homeType 3 is sent with every request and is also stamped on an item in onItemClick
            // before it is opened.
            params.put("homeType", "3");
            FieldClient.getInstance(getActivity()).getMobilePortalList(params,
                    new FieldClientCallBack(getActivity()) {

                        @SuppressWarnings("unchecked")
                        @Override
                        public void fieldClientSuccess(Object result) {
                            try {
                                // isAlive() guards every UI touch in the callbacks; when it is
                                // false the response is dropped and the list is left as it is.
                                if (isAlive()) {
                                    // The casts expect a ListModel of MobileHomeItem; any other
                                    // type throws ClassCastException, which the catch below turns
                                    // into the failure path.
                                    ListModel<MobileHomeItem> backlog = (ListModel<MobileHomeItem>) result;
                                    ArrayList<MobileHomeItem> content = (ArrayList<MobileHomeItem>) backlog
                                            .getContent();
                                    // Loading type 0 rebuilds the list from this page; every other
                                    // type appends the page to the existing rows.
                                    if (emptyloadingview
                                            .getLoadingType() == 0) {
                                        // Clearing drops the old items and both synthetic headers,
                                        // and index goes back to 0 because no older header exists
                                        // yet.
                                        adapter.clear();
                                        adapter.index = 0;
                                        // Both calls close the pull-down header; the second also
                                        // passes the current time as an MM-dd HH:mm label.
                                        emptyloadingview.mListView
                                                .onRefreshComplete();
                                        emptyloadingview.mListView
                                                .onRefreshComplete(new SimpleDateFormat(
                                                        "MM-dd HH:mm",
                                                        Locale.getDefault())
                                                        .format(new Date()));

                                        // Headers are only added when the page has items, so an
                                        // empty first page leaves the list empty and
                                        // getBacklogFinishState selects state 3.
                                        if (content.size() > 0) {
                                            adapter.setArrayList(content);
                                            // The cutoff is now minus seven days. The lenient
                                            // Calendar rolls a negative day into the previous
                                            // month, so March 3 sets day -4, which normalizes to
                                            // February 24 in a 28-day February.
                                            Calendar c1 = Calendar
                                                    .getInstance();
                                            c1.set(Calendar.DAY_OF_MONTH,
                                                    c1.get(Calendar.DAY_OF_MONTH)
                                                            - 7);
                                            Log.d("SimpleDateFormat",
                                                    new SimpleDateFormat(
                                                            "yyyy-MM-dd HH:mm")
                                                            .format(c1
                                                                    .getTime()));
                                            int index = 0;
                                            boolean before = false;
                                            // Finds the first item older than the cutoff, and
                                            // every item from there to the end of the page is
                                            // counted as older. Example: items dated today, 2, 3,
                                            // 9 and 12 days ago give index 3 and before true.
                                            for (int j = 0; j < content.size(); j++) {
                                                MobileHomeItem mp = content
                                                        .get(j);
                                                Log.d("SimpleDateFormat",
                                                        new SimpleDateFormat(
                                                                "yyyy-MM-dd HH:mm")
                                                                .format(mp
                                                                        .getUpdateDate()));
                                                if (mp.getUpdateDate() < (c1
                                                        .getTimeInMillis())) {
                                                    before = true;
                                                    index = j;
                                                    break;
                                                }
                                            }

                                            // If the first item is recent, a synthetic header with
                                            // id -1 is placed at position 0. Its pageSize counts
                                            // the recent items: index when an older item was
                                            // found, otherwise the whole page (index is still 0
                                            // then). In the example it is 3.
                                            if (content.get(0).getUpdateDate() >= (c1
                                                    .getTimeInMillis())) {

                                                MobileHomeItem lastmm = new MobileHomeItem();
                                                lastmm.setId(-1L);
                                                lastmm.setUpdateDate(Calendar
                                                        .getInstance()
                                                        .getTimeInMillis());
                                                lastmm.setTitle(getString(R.string.last));
                                                lastmm.setPageSize(index == 0 ? content
                                                        .size() : index);
                                                adapter.getArrayList().add(0,
                                                        lastmm);

                                            }

                                            // The older header follows the recent items, and index
                                            // + 1 skips the id -1 header inserted above, giving
                                            // position 4 in the example. An index of 0 here means
                                            // the first item is itself old, so there is no id -1
                                            // header and the older header takes position 0.
                                            if (before) {
                                                adapter.index = index == 0 ? 0
                                                        : index + 1;

                                                MobileHomeItem beforemm = new MobileHomeItem();
                                                beforemm.setId(-2L);
                                                beforemm.setTitle(getString(R.string.before));
                                                beforemm.setUpdateDate(content
                                                        .get(content.size() - 1)
                                                        .getUpdateDate());
                                                // The older header stores the page's last date and
                                                // the number of older items, 5 - 3 = 2 in the
                                                // example.
                                                beforemm.setPageSize(content
                                                        .size() - index);
                                                adapter.getArrayList().add(
                                                        adapter.index,
                                                        beforemm);
                                            } else {

                                                if (content.get(0)
                                                        .getUpdateDate() < (c1
                                                        .getTimeInMillis())) {

                                                    MobileHomeItem beforemm = new MobileHomeItem();
                                                    beforemm.setId(-2L);
                                                    beforemm.setTitle(getString(R.string.before));
                                                    beforemm.setUpdateDate(content
                                                            .get(content
                                                                    .size() - 1)
                                                            .getUpdateDate());
                                                    beforemm.setPageSize(content
                                                            .size());
                                                    adapter.index = 0;
                                                    adapter.getArrayList().add(
                                                            adapter.index,
                                                            beforemm);

                                                }

                                            }

                                        }
                                    } else {
                                        adapter.setArrayList(content);
                                        if (content.size() > 0) {
                                            // A "before" header already exists (after position 0,
                                            // or at 0 when the whole first page was old), so its
                                            // date and count are extended to cover the appended
                                            // page rather than inserting a second header.
                                            if (adapter.index > 0 || ((MobileHomeItem) adapter
                                                    .getArrayList().get(0)).getId() == -2L) {
                                                // The older header is at adapter.index, or at 0 when
                                                // the id check matched. Its date moves to this
                                                // page's last item and its count grows by the page
                                                // size, for example 2 + 20 = 22.
                                                MobileHomeItem mm = (MobileHomeItem) adapter
                                                        .getArrayList().get(
                                                                adapter.index);
                                                mm.setUpdateDate(content
                                                        .get(content.size() - 1)
                                                        .getUpdateDate());
                                                mm.setPageSize(mm.getPageSize()
                                                        + content.size());
                                            } else {
                                                // With no older header yet, the new page is scanned
                                                // against a freshly computed seven-day cutoff, as on
                                                // the first page.
                                                Calendar c1 = Calendar
                                                        .getInstance();
                                                c1.set(Calendar.DAY_OF_MONTH,
                                                        c1.get(Calendar.DAY_OF_MONTH)
                                                                - 7);
                                                int index = 0;
                                                boolean before = false;
                                                for (int j = 0; j < content
                                                        .size(); j++) {
                                                    MobileHomeItem mp = content
                                                            .get(j);

                                                    if (mp.getUpdateDate() < c1
                                                            .getTimeInMillis()) {
                                                        before = true;
                                                        index = j;
                                                        break;
                                                    }
                                                }
                                                // If no item on this page is older, nothing is
                                                // inserted, and the next appended page is scanned
                                                // again.
                                                if (before) {
                                                    MobileHomeItem beforemm = new MobileHomeItem();
                                                    beforemm.setId(-2L);
                                                    beforemm.setTitle(getString(R.string.before));
                                                    beforemm.setUpdateDate(content
                                                            .get(content
                                                                    .size() - 1)
                                                            .getUpdateDate());
                                                    beforemm.setPageSize(content
                                                            .size() - index);
                                                    // Position of the first older item in the combined
                                                    // list. The appended content is already counted by
                                                    // getCount, so the page starts content.size() rows
                                                    // before the end.
                                                    adapter.index = adapter
                                                            .getCount()
                                                            - content.size()
                                                            + index;
                                                    // Example: 21 rows (an id -1 header plus 20 recent
                                                    // items) and a new 20-item page whose first older
                                                    // item is at 5. This gives 41 - 20 + 5 = 26 for the
                                                    // header position, and the header counts 20 - 5 = 15
                                                    // older items.
                                                    adapter.getArrayList().add(
                                                            adapter.index,
                                                            beforemm);
                                                    MobileHomeItem lastmm = (MobileHomeItem) adapter
                                                            .getArrayList()
                                                            .get(0);
                                                    // If position 0 holds the id -1 header, its count
                                                    // becomes every row between it and the new older
                                                    // header, 26 - 1 = 25 in the example.
                                                    if (lastmm.getId() == -1L) {
                                                        lastmm.setPageSize(adapter.index - 1);
                                                    }
                                                    Log.d(TAG,
                                                            lastmm.getTitle());
                                                }
                                            }
                                        }
                                    }
                                    // Redraws after either branch. The footer is removed after the
                                    // last page; otherwise pagerNumber advances so the next load
                                    // asks for the following page.
                                    adapter.notifyDataSetChanged();
                                    if (backlog.getLastPage()) {
                                        emptyloadingview.removeFooterView();
                                    } else {
                                        ++adapter.pagerNumber;
                                    }
                                    getBacklogFinishState();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception while building the list is reported like a failed
                                // request, so the pull-down header still closes and the finish
                                // state is set.
                                fieldClientFailed(null);
                            }
                        }

                        @Override
                        public void fieldClientFailed(Object result) {
                            // Failure wrap-up: on loading type 0 it closes the pull-down header,
                            // then shows the failure toast and sets the finish state. pagerNumber
                            // is not advanced, so a retry asks for the same page.
                            if (isAlive()) {
                                if (emptyloadingview
                                        .getLoadingType() == 0) {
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
            // Offline, the same wrap-up runs 500 ms later from a Handler on the calling thread's
            // looper, with the network-unavailable message.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isAlive()) {
                        if (emptyloadingview
                                .getLoadingType() == 0) {
                            emptyloadingview.mListView.onRefreshComplete();
                            emptyloadingview.mListView
                                    .onRefreshComplete(new SimpleDateFormat(
                                            "MM-dd HH:mm",
                                            Locale.getDefault())
                                            .format(new Date()));
                        }
                        toast(getString(R.string.network_unavailable));
                        getBacklogFinishState();
                    }
                }
            }, 500);
        }
    }

    /**
     * 初始化list状态
     * 
     */
    private void getBacklogState() {
        // State 1 is set before the fetches started from onActivityCreated and onfootClick;
        // nothing happens once the fragment is no longer alive.
        if (isAlive()) {
            emptyloadingview.update(1);
        }
    }

    /**
     * 完成list加载
     * 
     */
    private void getBacklogFinishState() {
        if (isAlive()) {
            // Counts the adapter's rows without the list's header and footer views. The synthetic
            // group headers are adapter rows, so a list that holds any row gets state 2 and an
            // empty list gets state 3.
            if ((emptyloadingview.mListView.getAdapter().getCount()
                    - emptyloadingview.mListView.getHeaderViewsCount() - emptyloadingview.mListView
                        .getFooterViewsCount()) > 0) {
                emptyloadingview.update(2);
            } else {
                emptyloadingview.update(3);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh header and footer views carry no item and are ignored.
        if (view.getId() != R.id.pulltorefresh_headview_id
                && view.getId() != R.id.pulltorefresh_footerview_id) {

            // Each row view carries its item under the R.id.item tag.
            MobileHomeItem item = (MobileHomeItem) view.getTag(R.id.item);
            // Negative ids are the synthetic headers (-1 and -2), which open nothing.
            if (item.getId() >= 0L) {
                item.setHomeType(3);
                if (!ToolMethod.isTablet(getActivity())) {
                    MobileHomeDetailActivity.toMobileHomeDetailActivity(
                            getActivity(), item);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Item", item);
                    // On tablets the detail fragment replaces the contents of R.id.detail through
                    // the child manager, with no back stack entry.
                    FragmentManager mFm = getChildFragmentManager();
                    FragmentTransaction mFt = mFm.beginTransaction();
                    mFt.replace(R.id.detail,
                            MobileHomeNotificationDetailFragment
                                    .getInstance(bundle));
                    mFt.commit();
                }
                if (ToolMethod.isTablet(getActivity())) {
                    // selectedPosition is an adapter position, so the list's header views are
                    // subtracted from the list position.
                    adapter.selectedPosition = position
                            - emptyloadingview.mListView.getHeaderViewsCount();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true unconditionally; this is the value ReportFragment returns when it has
        // nothing of its own to pop.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch that reaches the root view, where this listener is registered in
        // onCreateView.
        return true;
    }

    @Override
    public void onRefreshPressed() {

    }

    /**
     * Toast
     * 
     */
    private void toast(String text) {
        if (isAlive()) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 是否下拉完成
     * 
     */
    @Override
    public boolean isRefresh() {
        return false;
    }

    /**
     * 点击底部加载
     * 
     */
    @Override
    public void onfootClick() {
        // A footer tap sets loading type 1 so the response is appended, then shows the loading
        // state and requests the page in pagerNumber.
        emptyloadingview.setLoadingType(1);
        getBacklogState();
        getMobilePortalList();
    }

    /**
     * 下拉handler
     * 
     */
    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh()");
        if (isAlive()) {
            // Restarts paging at page 0. Whether the response clears the list depends on the
            // view's loading type, not on this reset.
            adapter.pagerNumber = 0;
            getMobilePortalList();
        }
    }

    /**
     * 上拉handler
     * 
     */
    @Override
    public void onLoadMore() {
        Log.e(TAG, "onLoadMore");
        if (isAlive()) {
            // Requests the page in pagerNumber, which was already advanced after the last page
            // that loaded.
            getMobilePortalList();
        }
    }
}
