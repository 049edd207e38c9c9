/*
 * Shows the user's bookmarks as a grid. It fetches them from the server in one request of up to
 * 999 items and appends a trailing cell that opens the add-link settings screen. Tapping a
 * bookmark opens its detail screen. Long-pressing a bookmark with a nonzero linkType reveals its
 * delete button, which after confirmation deletes it on the server, removes its cached preview
 * image and redraws the grid. mList is shared by the fragment and its inner adapter, so each
 * change to it is followed by a notify call on the adapter.
 */
package com.gartetro.field.pad.content;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.SettingActivity;
import com.gartetro.field.pad.content.detail.LinkDetailActivity;
import com.gartetro.field.pad.task.ImageReadTask;
import com.gartetro.field.pad.tool.DialogUtil;
import com.gartetro.field.pad.tool.PreferencesUtil;
import com.gartetro.field.pad.tool.ToolMethod;
import com.galdatec.fieldandroid.model.BookmarkItem;
import com.galdatec.fieldandroid.model.ListModel;
import com.galdatec.fieldandroid.model.ModuleModel;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.demo.util.NetworkUtil;
import com.demo.util.SDCardUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * onClick and onItemClick override members inherited from RootFragment, which is why this fragment
 * can be passed as both the click and the item-click listener below.
 */
public class LinkListPhoneFragment extends RootFragment  implements AdapterView.OnItemLongClickListener
{

    private ModuleModel mModuleModel;
    private GridView mGridView;
    /**
     * Read by GridViewAdapter through this field rather than through a copy, so replacing the
     * reference in getBookmarkList is seen by the adapter. When it is not empty, its last element
     * is the add cell.
     */
    private ArrayList<BookmarkItem> mList = new ArrayList<BookmarkItem>();
    private GridViewAdapter adapter;
    private static final String TAG = "LinkListFragment";

    protected boolean mRefresh;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
    }


    /**
     * Builds the cache file for a bookmark's preview under the SD card's Field/webimages folder.
     * The file name comes from ToolMethod.getImagePathByUrl applied to url and id joined as
     * strings, so url "abc" with id 7 gives the key "abc7". getView reads the file and
     * deleteBookmarkItem removes it, so both must pass the same url and id.
     */
    public static String getImagePath(String url,Long id){
        return SDCardUtil.getSDCardPath() + File.separator + "Field" + File.separator + "webimages" + File.separator +
                ToolMethod.getImagePathByUrl(url+id);
    }


    /**
     * Request codes that onActivityResult uses to tell the add-link screen's result from the
     * detail screen's result.
     */
    public static final int REQUESTCODE_ADDLIST = 100;
    public static final int REQUESTCODE_LISTFRAGMENT = 200;

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    private void getBookmarkList(){
        if(NetworkUtil.isNetworkAvailable(getActivity())){
            RequestParams params = new RequestParams();
            // Page 0 with size 999 loads all bookmarks in one request; this fragment has no
            // paging.
            params.put("pageNumber", "0");
            params.put("pageSize", "999");
            FieldClient.getInstance(getActivity()).getBookmarkList(params, new FieldClientCallBack(getActivity()) {
                @Override
                public void fieldClientSuccess(Object result) {
                    try {
                        // The response is applied only while isAlive() is true. Views and the
                        // adapter are touched below, so this guard must stay first.
                        if(isAlive()){
                            ListModel<BookmarkItem> backlog = (ListModel<BookmarkItem>) result;

                            ArrayList<BookmarkItem> content = backlog.getContent();
                            // Replaces the whole list with the server's content; earlier items,
                            // including an old add cell, are dropped.
                            mList = content;
                            if(mList.size()>0){

                                // Items with a null URL are treated as the add cell by getView and
                                // onItemClick. It is appended only for a non-empty list, because
                                // an empty list shows the link_none view instead, which also opens
                                // the add screen.
                                BookmarkItem mm = new BookmarkItem();
                                mList.add(mm);

                                adapter.notifyDataSetInvalidated();
                                mGridView.setVisibility(View.VISIBLE);
                                getView().findViewById(R.id.link_none).setVisibility(View.GONE);

                                getView().findViewById(R.id.loading).setVisibility(View.GONE);
                            }else {

                                mGridView.setVisibility(View.GONE);
                                getView().findViewById(R.id.link_none).setVisibility(View.VISIBLE);

                                getView().findViewById(R.id.loading).setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void fieldClientFailed(Object result) {
                    Log.d("",result==null?"":result.toString());
                }
            });
        }else{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // The fragment must be created with an arguments bundle holding a serializable ModuleModel
        // under "ModuleModel"; its name becomes the activity title.
        mModuleModel = (ModuleModel) getArguments().getSerializable(
                "ModuleModel");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.link_list_fragment, container,
                false);

        // The empty-state view is clickable and leads to the add-link screen through onClick.
        view.findViewById(R.id.link_none).setOnClickListener(this);


        mGridView = (GridView) view.findViewById(R.id.viewpagergridview);
        // Clicks go to onItemClick and long clicks to onItemLongClick; both index mList by grid
        // position.
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        // The host activity must be a TabModuleActivity, or this cast throws.
        TabModuleActivity activity = (TabModuleActivity) getActivity();
        String languageValue = PreferencesUtil.getString(getActivity(),"language_key", Locale.getDefault().getLanguage());
        // The language "zh" is looked up under the key "zh-ch"; other values are passed as they
        // are, so a preference of "en" calls getName("en").
        String title = mModuleModel.getName(languageValue.equals("zh") ? "zh-ch" : languageValue);
        activity.reSetTitle(title);
        // The adapter is created before getBookmarkList, because the request's success callback
        // calls notifyDataSetInvalidated on it.
        adapter = new GridViewAdapter();
        mGridView.setAdapter(adapter);
        getBookmarkList();
    }

    @Override
    public boolean onBackPressed() {
        boolean isBack = true;
        if(isAlive() ){
            FragmentManager mFm = getFragmentManager();
            // With entries on the host's back stack, the back press is handed to the fragment in
            // R.id.framelayout, which must implement IFragmentActivity. Otherwise true is
            // returned.
            if (mFm.getBackStackEntryCount() > 0) {
                Fragment fragment = mFm.findFragmentById(R.id.framelayout);
                IFragmentActivity fragmentActivity = (IFragmentActivity) fragment;
                isBack = fragmentActivity.onBackPressed();
            }
        }
        return isBack;
    }

    @Override
    public void onRefreshPressed() {
        if(!isAlive() ){

        }
    }


    @Override
    public boolean isRefresh() {
        return mRefresh;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.link_none) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            intent.putExtra("ModuleName", getString(R.string.add_linkmodule));
            startActivityForResult(intent, REQUESTCODE_ADDLIST);
        }else if(v.getId() == R.id.delete){
            DialogUtil.createAlertDialog(getActivity()).setMessage(R.string.isdeletelinklist)
                    .setCancelable(false)
                    .setNegativeButton(R.string.okay,  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            deleteBookmarkItem((BookmarkItem)v.getTag());
                        }
                    })
                    .setPositiveButton(R.string.cancel_action,null).create().show();

        }
    }

    private void deleteBookmarkItem(final BookmarkItem book){
        // Without a network no request is made; the user only sees a toast and the list stays
        // unchanged.
        if(!NetworkUtil.isNetworkAvailable(getActivity())){
            toast(getString(R.string.network_unavailable));
        }else{
            RequestParams params = new RequestParams();
            params.put("id", ""+book.getId());
            FieldClient.getInstance(getActivity()).deleteBookmarkById(params, new FieldClientCallBack(getActivity()) {
                @Override
                public void fieldClientFailed(Object result) {
                    super.fieldClientFailed(result);
                    toast(getString(R.string.deletelinklistfailed));
                }

                @Override
                public void fieldClientSuccess(Object result) {
                    super.fieldClientSuccess(result);
                    String path = getImagePath(book.getUrl(),book.getId());
                    // Removes the first element equal to book by equals. The cached preview is
                    // deleted afterwards, and a failure there is only logged.
                    mList.remove(book);
                    try{
                        File file = new File(path);
                        if(file.exists()){
                            file.delete();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // A size of 1 means only the add cell is left, so the list is emptied and the
                    // empty-state view is shown in place of the grid.
                    if(mList.size()==1){
                        mList.clear();
                        mGridView.setVisibility(View.GONE);
                        getView().findViewById(R.id.link_none).setVisibility(View.VISIBLE);
                    }
                    // Clearing the selection matters here because removal shifts later items down
                    // one index. Keeping the old position would show the delete button on the
                    // neighbouring bookmark.
                    adapter.mCurrentSelectedPosition = -1;
                    adapter.notifyDataSetInvalidated();
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == REQUESTCODE_ADDLIST){

                // After a link is added, the whole list is fetched again from the server.
                getBookmarkList();
            }else if(requestCode  == REQUESTCODE_LISTFRAGMENT){
                // After the detail screen, the cells are only redrawn from the current mList, with
                // no server request.
                adapter.notifyDataSetInvalidated();
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        BookmarkItem item = mList.get(position);
        // A null URL marks the add cell, which opens the add-link screen. Any other item is passed
        // to LinkDetailActivity as the serializable extra "Item".
        if (item.getUrl() == null) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            intent.putExtra("ModuleName", getString(R.string.add_linkmodule));
            startActivityForResult(intent, REQUESTCODE_ADDLIST);
        } else {
            Intent intent = new Intent(getActivity(), LinkDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("Item", item);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUESTCODE_LISTFRAGMENT);
        }

    }

    private void toast(String text){
        // Toasts are shown only while isAlive() is true. Server callbacks may arrive after the
        // fragment is gone.
        if(isAlive()){
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // The last position is skipped because it holds the add cell. Only items with a linkType
        // other than 0 can be selected for deletion.
        if(position!=adapter.getCount()-1){
            BookmarkItem mm = (BookmarkItem) adapter.getItem(position);
            if(mm.getLinkType().intValue()!=0){
                adapter.mCurrentSelectedPosition = position;
                adapter.notifyDataSetChanged();
            }
        }

        // Returning true consumes the long press, so onItemClick is not also called for it.
        return true;
    }

    /**
     * Reads mList from the enclosing fragment on every call, so it always reflects the field's
     * current reference.
     */
    class GridViewAdapter extends BaseAdapter {

        /**
         * Index of the one cell whose delete button is visible, or -1 for none. It is set by a
         * long press and reset after a delete.
         */
        private int mCurrentSelectedPosition = -1;
        private int mLastSelectedPosition = -1;

        public GridViewAdapter() {
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {

            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Item ids are simply positions, so they change whenever the list shifts.
            return position;
        }

        /**
         * A new view is inflated for every call and convertView is ignored, so no visibility or
         * image state carries over from a recycled cell.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 把link_list_grid_item.xml文件转化成View
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.link_list_grid_item, null);

            TextView tv = (TextView) view.findViewById(R.id.name);
            BookmarkItem mm = (BookmarkItem) getItem(position);

            ImageView iv = (ImageView) view.findViewById(R.id.image);
            ImageView default_image = (ImageView) view.findViewById(R.id.default_image);
            //“X”点击时的事件
            view.findViewById(R.id.delete).setOnClickListener(LinkListPhoneFragment.this);
            // The tagged item is what onClick passes to deleteBookmarkItem after the user
            // confirms.
            view.findViewById(R.id.delete).setTag(mm);
            iv.setTag(position);
            // A null URL shows the add icon. linkType 1 shows the title only, and linkType 0 shows
            // the title plus default_image. Any other linkType leaves the layout's own visibility
            // and sets no title.
            if (mm.getUrl() == null) {
                //无连接的状态
                view.findViewById(R.id.add).setVisibility(View.VISIBLE);
                view.findViewById(R.id.name).setVisibility(View.GONE);
                default_image.setVisibility(View.GONE);
            } else if (mm.getUrl() != null && mm.getLinkType().intValue() == 1){
                //有连接的状态,linkType为1
                tv.setText(mm.getTitle());
                view.findViewById(R.id.name).setVisibility(View.VISIBLE);
                default_image.setVisibility(View.GONE);
            } else if(mm.getUrl() != null && mm.getLinkType().intValue()==0){
                //有连接的状态,linkType为0
                tv.setText(mm.getTitle());
                view.findViewById(R.id.name).setVisibility(View.VISIBLE);
                default_image.setVisibility(View.VISIBLE);
            }

            if(mCurrentSelectedPosition == position){
                //隐藏显示删除icon
                view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
            }else{
                view.findViewById(R.id.delete).setVisibility(View.GONE);
            }

            String path = null;
            if(mm.getUrl()!=null){
                path = getImagePath(mm.getUrl(),mm.getId());
            }

            // A cached preview is loaded by calling ImageReadTask.run() directly, on this thread.
            // Without a cached file, a bookmark gets the centred link_nonepreview drawable; the
            // add cell gets neither.
            if (path!=null && new File(path).exists()) {
                new ImageReadTask(getActivity(), path, iv).run();
            }else if(mm.getUrl()!=null){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity= Gravity.CENTER;
                iv.setLayoutParams(params);
                iv.setImageResource(R.drawable.link_nonepreview);
            }



            Log.d(TAG, "adapter.getView()");
            return view;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

}
