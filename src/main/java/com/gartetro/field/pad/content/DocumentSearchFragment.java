/*
 * Shows paged search results for one key within a module in a ListEmptyLoadingView. The first load
 * starts in onActivityCreated. Pull-to-refresh and onRefreshPressed reset the page to 0 and
 * replace the list, while the footer click appends the next page. Each path of getContactsByString
 * (request callbacks, empty key, or no network) checks isAlive and then ends with
 * getBacklogFinishState, which picks the content or empty state from the row count. Tapping a
 * folder opens a DocumentListFragment on the back stack, and tapping a file opens
 * DocumentDetailActivity.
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
import com.gartetro.field.pad.content.detail.DocumentDetailActivity;
import com.gartetro.field.pad.view.ListEmptyLoadingView;
import com.galdatec.fieldandroid.model.BacklogItem;
import com.galdatec.fieldandroid.model.DocumentItem;
import com.galdatec.fieldandroid.model.ListModel;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.demo.util.NetworkUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DocumentSearchFragment extends RootFragment {
    /**
     * Its loading type steers a successful load: 0 clears the list and ends the pull-to-refresh
     * first, and 1 (set by onfootClick) appends.
     */
    private ListEmptyLoadingView emptyloadingview;
    private static final String TAG = "DocumentSearchFragment";
    /**
     * Also holds pagerNumber, the next page to request.
     */
    private DocumentListAdapter adapter;
    private String mSearchKey, mModuleId;

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

    public DocumentSearchFragment() {
    }

    public static DocumentSearchFragment getInstance(Bundle bundle) {
        DocumentSearchFragment f = new DocumentSearchFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Both values come from the arguments Bundle given to getInstance.
        mSearchKey = getArguments().getString("mSearchKey");
        mModuleId = getArguments().getString("mModuleId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.listview_layout, null);
        v.setOnTouchListener(this);
        emptyloadingview = (ListEmptyLoadingView) v.findViewById(R.id.emptyloadingview);
        adapter = new DocumentListAdapter(getActivity());
        // The adapter is attached before the listeners so the first load has somewhere to put
        // rows.
        emptyloadingview.mListView.setAdapter(adapter);
        emptyloadingview.mListView.setOnItemClickListener(this);
        emptyloadingview.setOnLoadMoreListener(this);
        emptyloadingview.setOnRefreshListener(this);
        return v;
    }

    /**
     * 不允许点击穿透进入home
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        // The first load counts as a refresh, so it replaces whatever the adapter holds.
        emptyloadingview.setLoadingType(0);
        // 获取文档搜索结果并显示数据
        getBacklogState();
        getContactsByString(mModuleId);
    }

    /**
     * 根据查询获取文档列表
     *
     * @param moduleid
     */
    private void getContactsByString(String moduleid) {
        // There are three outcomes: a paged request when online with a non-empty key, a delayed
        // "empty keyword" toast, or a delayed "network unavailable" toast.
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            if (mSearchKey != null && !"".equals(mSearchKey)) {
                RequestParams params = new RequestParams();
                params.put("moduleId", moduleid);
                // Searches start from node "1" whatever level is being shown.
                params.put("nodeId", "1");
                params.put("search", mSearchKey);
                params.put("pageNumber", "" + adapter.pagerNumber);
                params.put("pageSize", "20");
                Log.d(TAG, params.toString());
                FieldClient.getInstance(getActivity()).getDocumentSearchList(params, new FieldClientCallBack(getActivity()) {

                    @Override
                    public void fieldClientSuccess(Object result) {
                        Log.e(TAG, "fieldClientSuccess");
                        // Callbacks check isAlive() first because they can arrive after the
                        // fragment is gone.
                        if (isAlive()) {
                            ListModel<DocumentItem> address = (ListModel<DocumentItem>) result;
                            ArrayList<DocumentItem> list = address.getContent();
                            // On a refresh, old rows are dropped and the pull-to-refresh is ended
                            // and stamped with the current time as MM-dd HH:mm.
                            if (emptyloadingview.getLoadingType() == 0) {
                                adapter.clear();

                                emptyloadingview.mListView.onRefreshComplete();
                                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                                String dateTime = format.format(new Date());
                                emptyloadingview.mListView.onRefreshComplete(dateTime);
                            }
                            adapter.setArrayList(list);
                            adapter.notifyDataSetChanged();
                            // 已是最后一页，就移除底部更多按钮
                            if (address.getLastPage()) {
                                emptyloadingview.removeFooterView();
                            } else {
                                // Only a page that is not the last advances the counter. For
                                // example, it starts at 0, a successful first page makes it 1, and
                                // the next load requests page 1.
                                adapter.pagerNumber++;
                            }
                            getBacklogFinishState();
                        }
                    }

                    @Override
                    public void fieldClientFailed(Object result) {
                        Log.e(TAG, "fieldClientFailed");
                        if (isAlive()) {
                            // A failed refresh also ends the pull-to-refresh and removes the
                            // footer, so no further pages are offered.
                            if (emptyloadingview.getLoadingType() == 0) {
                                emptyloadingview.mListView.onRefreshComplete();
                                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                                String dateTime = format.format(new Date());
                                emptyloadingview.mListView.onRefreshComplete(dateTime);
                                emptyloadingview.removeFooterView();

                            }
                            Toast.makeText(DocumentSearchFragment.this.getActivity(), R.string.backlog_failed_getdata, Toast.LENGTH_SHORT).show();
                            getBacklogFinishState();
                        }
                    }
                });
            } else {
                // The toast and state update run 500 ms later on this thread's Handler, and
                // isAlive guards against the fragment being gone by then.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (isAlive()) {
                            Toast.makeText(getActivity(), R.string.search_keyword_empty, Toast.LENGTH_SHORT).show();
                            getBacklogFinishState();
                        }
                    }

                }, 500);

            }
        } else {
            // With no network the same refresh cleanup as a failed request runs, 500 ms later.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isAlive()) {
                        if (emptyloadingview.getLoadingType() == 0) {
                            emptyloadingview.mListView.onRefreshComplete();
                            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                            String dateTime = format.format(new Date());
                            emptyloadingview.mListView.onRefreshComplete(dateTime);
                            emptyloadingview.removeFooterView();
                        }
                        Toast.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                        getBacklogFinishState();
                    }
                }

            }, 500);

        }
    }

    private void getBacklogState() {
        // Puts the view into the state used while a request is running.
        emptyloadingview.update(1);
    }

    private void getBacklogFinishState() {
        // Shows update(2) when the list has rows; otherwise update(3) with the empty-results
        // message.
        int count = emptyloadingview.mListView.getAdapter().getCount();

        if (count > 0) {
            emptyloadingview.update(2);

        } else {
            emptyloadingview.update(3, R.string.search_empty_contacts);
        }
    }

    private void toast(String msg) {
        // Skipped once the fragment is no longer alive.
        if (isAlive()) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and footer rows of the pull-to-refresh list carry no item, so clicks on them are
        // ignored.
        if (view.getId() != R.id.pulltorefresh_headview_id && view.getId() != R.id.pulltorefresh_footerview_id) {
            DocumentItem documentItem = (DocumentItem) view.getTag(R.id.item);

            if (documentItem.getHasChildren()) {
                Bundle b = new Bundle();
                b.putString("mModuleId", mModuleId);
                b.putSerializable("Item", documentItem);
                // getFragmentManager is the manager that added this fragment, the child manager of
                // DocumentFragment when opened from there, so back in DocumentFragment pops this
                // folder first.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                DocumentListFragment f = DocumentListFragment.getInstance(b);
                transaction.add(R.id.realtivelayout, f);
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    // Files open in a separate activity only when the network is up.
                    DocumentDetailActivity.toDocumentDetailActivity(getActivity(), documentItem);
                } else {
                    toast(getString(R.string.network_unavailable));
                }
            }
        }
    }

    /**
     * if return true, fragment will finish.
     */
    @Override
    public boolean onBackPressed() {
        // Only this fragment's own child back stack is popped. If it is empty, true is returned
        // and the caller may remove the fragment.
        boolean isBack = true;
        if (isAlive()) {
            FragmentManager mFm = getChildFragmentManager();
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
            FragmentManager mFm = getChildFragmentManager();
            if (mFm.getBackStackEntryCount() > 0) {
                IFragmentActivity f = (IFragmentActivity) mFm.findFragmentById(R.id.realtivelayout);
                f.onRefreshPressed();
            } else {
                emptyloadingview.setLoadingType(0);
                adapter.pagerNumber = 0;
                getBacklogState();
                getContactsByString(mModuleId);
            }
        }
    }

    @Override
    public boolean isRefresh() {
        // Always false, whatever state the list is in.
        return false;
    }

    @Override
    public void onfootClick() {
        // Appends the next page instead of replacing the list.
        emptyloadingview.setLoadingType(1);
        getBacklogState();
        getContactsByString(mModuleId);
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh()");
        if (isAlive()) {
            // A refresh loads the first page again in place of the list.
            emptyloadingview.setLoadingType(0);
            adapter.pagerNumber = 0;
            getContactsByString(mModuleId);
        }
    }

    @Override
    public void onLoadMore() {
        Log.e(TAG, "onLoadMore");
        if (isAlive()) {
            // Requests the page in pagerNumber, leaving the loading type as it was.
            getContactsByString(mModuleId);
        }
    }
}
