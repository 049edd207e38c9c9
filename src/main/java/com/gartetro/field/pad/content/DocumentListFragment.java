/*
 * Shows one level of the document tree as a paged list built on GridFragment, using the inherited
 * mModuleId, moduleItem and adapter. getDatas requests a page of 20 items for the current node,
 * with the page number from the adapter and an empty search string. setAdapter supplies a
 * DocumentListAdapter. Tapping a folder stacks a new instance for that item in realtivelayout on
 * the back stack. Tapping a file asks the server for the document and starts a DownloadThread with
 * the URL it returns.
 */
package com.gartetro.field.pad.content;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.task.DownloadThread;
import com.galdatec.fieldandroid.model.DocumentItem;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.demo.util.NetworkUtil;
import com.loopj.android.http.RequestParams;

public class DocumentListFragment extends GridFragment<DocumentItem> {
    private static final String TAG = "DocumentFragment";

    public DocumentListFragment() {

    }

    /**
     * Callers pass "mModuleId" and the DocumentItem under "Item".
     */
    public static DocumentListFragment getInstance(Bundle bundle) {
        DocumentListFragment f = new DocumentListFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void getDatas(FieldClientCallBack fieldClientCallBack) {
        RequestParams params = new RequestParams();
        params.put("moduleId", mModuleId);
        // Sent as a string; the adapter's pagerNumber chooses which page of 20 is fetched.
        params.put("pageNumber", "" + adapter.pagerNumber);
        params.put("pageSize", "20");
        // Limits the request to the children of the node this instance shows.
        params.put("nodeId", moduleItem.getModuleNodeId());
        // 搜索的条件
        params.put("search", "");
        FieldClient.getInstance(getActivity()).getDocumentList(params, fieldClientCallBack);
    }

    @Override
    public ListViewAdapter<DocumentItem> setAdapter() {
        return new DocumentListAdapter(getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The pull-to-refresh header and footer rows carry no item tag, so clicks on them are
        // ignored.
        if (view.getId() != R.id.pulltorefresh_headview_id && view.getId() != R.id.pulltorefresh_footerview_id) {
            // The row's item is read from its R.id.item tag.
            DocumentItem documentItem = (DocumentItem) view.getTag(R.id.item);
            if (documentItem.getHasChildren()) {
                Bundle b = new Bundle();
                b.putString("mModuleId", mModuleId);
                b.putSerializable("Item", documentItem);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                DocumentListFragment f = getInstance(b);
                // The deeper level goes into the same container and onto the back stack, so back
                // returns to this level.
                transaction.add(R.id.realtivelayout, f, "tag");
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                // Offline taps only show a toast and send no request.
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    RequestParams params = new RequestParams();
                    params.put("moduleId", mModuleId);
                    params.put("id", documentItem.getId());
                    params.put("uri", documentItem.getUrl());
                    FieldClient.getInstance(getActivity()).getDocumentByUserId(params, new FieldClientCallBack(getActivity()) {

                        @Override
                        public void fieldClientSuccess(Object result) {
                            super.fieldClientSuccess(result);
                            String url;
                            try {
                                DocumentItem docItem = (DocumentItem) result;
                                url = docItem.getUrl();
                                Log.d(TAG, url);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(DocumentListFragment.this.getActivity(), R.string.getnetwork_file_failed, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The download runs on its own thread with the URL returned by the
                            // server, not the one sent in the request.
                            new DownloadThread(DocumentListFragment.this.getActivity(), url).start();
                        }

                        @Override
                        public void fieldClientFailed(Object result) {
                            super.fieldClientFailed(result);
                            // A failed request shows the same message as a bad result.
                            Toast.makeText(DocumentListFragment.this.getActivity(), R.string.getnetwork_file_failed, Toast.LENGTH_SHORT).show();
                        }

                    });
                } else {
                    Toast.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

}
