/*
 * Fetches the user's bookmarks from the server and shows them as a paged grid, with one dot per
 * page below it. onActivityCreated builds the adapter and then calls getBookmarkList. A successful
 * load replaces mList and appends an empty BookmarkItem, which the adapter draws as an "add" tile.
 * A tap opens the detail or add screen for a result, and a long press marks a tile so its delete
 * button shows. Confirming the delete dialog calls deleteBookmarkById and then drops the item and
 * its cached image. Each grid data change reaches onChanged, which clamps the current page and
 * rebuilds the dots through updatePagination.
 */
package com.gartetro.field.pad.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.SettingActivity;
import com.gartetro.field.pad.content.detail.LinkDetailActivity;
import com.gartetro.field.pad.model.FieldR;
import com.gartetro.field.pad.task.ImageReadTask;
import com.gartetro.field.pad.tool.DialogUtil;
import com.gartetro.field.pad.tool.PreferencesUtil;
import com.gartetro.field.pad.tool.ToolMethod;
import com.gartetro.field.pad.view.ViewPagerGridView;
import com.galdatec.fieldandroid.model.BookmarkItem;
import com.galdatec.fieldandroid.model.ListModel;
import com.galdatec.fieldandroid.model.ModuleModel;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.demo.util.BitmapUtil;
import com.demo.util.NetworkUtil;
import com.demo.util.SDCardUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 标志列表实用页面
 */
@SuppressLint("WrongViewCast")
public class LinkListPadFragment extends RootFragment implements AdapterView.OnItemLongClickListener,
        ViewPagerGridView.PageChangeListener, ViewPagerGridView.DataChangeListener {

    /**
     * Request code for the add screen. onItemClick passes the literal 100, which equals this
     * value, so onActivityResult reloads the whole list when that screen returns RESULT_OK.
     */
    public static final int REQUESTCODE_ADDLIST = 100;

    /**
     * Request code for the detail screen. onItemClick passes the literal 200, so a RESULT_OK from
     * that screen only redraws the grid and does not fetch again.
     */
    public static final int REQUESTCODE_LISTFRAGMENT = 200;

    private ViewPagerGridView mListView;

    /**
     * Backing list for the adapter and for the click handlers. getBookmarkList replaces it as a
     * whole, which works because the adapter reads this field on every call instead of holding its
     * own copy.
     */
    private ArrayList<BookmarkItem> mList = new ArrayList<BookmarkItem>();

    private GridViewAdapter adapter;

    private static final String TAG = "LinkListFragment";

    /**
     * Read from the fragment arguments in onCreate and used in onActivityCreated for the localized
     * title.
     */
    private ModuleModel mModuleModel;

    /**
     * Grid size per page, copied into the adapter in onActivityCreated: 2 rows by 3 columns gives
     * 6 tiles per page.
     */
    private final int mRow = 2;

    private final int mColumn = 3;

    protected boolean mRefresh;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
    }

    /**
     * Builds the local cache path of a bookmark's preview image under the SD card's
     * Field/webimages folder. The file name comes from ToolMethod.getImagePathByUrl, applied to
     * the url joined with the id (url "a" and id 7 give "a7"). getView and deleteBookmarkItem both
     * call this, so the image they draw and the image they delete share one path.
     */
    public static String getImagePath(String imageName, Long id) {
        return SDCardUtil.getSDCardPath() + File.separator + "Field" + File.separator + "webimages"
                + File.separator + ToolMethod.getImagePathByUrl(imageName + id);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");
    }

    /**
     * Asks for page 0 with a page size of 999, so all bookmarks come back in a single response.
     * With no network, only an empty runnable is posted, so nothing changes and the progress bar
     * is not hidden on that path.
     */
    private void getBookmarkList() {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            RequestParams params = new RequestParams();
            params.put("pageNumber", "0");
            params.put("pageSize", "999");

            FieldClient.getInstance(getActivity()).getBookmarkList(params, new FieldClientCallBack(getActivity()) {
                @Override
                public void fieldClientSuccess(Object result) {
                    try {
                        // isAlive() returning true is treated here as "still attached": views
                        // are touched only then. Everywhere in this class the true branch is the
                        // one that uses the view or activity.
                        if (isAlive()) {
                            // Unchecked cast of the callback result. If the result has another
                            // type, the exception is caught below and only printed.
                            ListModel<BookmarkItem> backlog = (ListModel<BookmarkItem>)result;
                            ArrayList<BookmarkItem> content = backlog.getContent();
                            
                            mList = content;

                            // An empty server list appends no add tile and shows link_none
                            // instead. A tap on link_none reaches onClick, which opens
                            // SettingActivity.
                            if (mList.size() > 0) {

                                // empty item without url is shown as the "add" tile
                                BookmarkItem mm = new BookmarkItem();
                                // Appended last so that onItemLongClick, which skips position
                                // getCount() - 1, never offers delete for it, and getView draws it
                                // as the add tile because its url is null.
                                mList.add(mm);

                                adapter.notifyDataSetInvalidated();
                                mListView.setVisibility(View.VISIBLE);
                                getView().findViewById(R.id.link_none).setVisibility(View.GONE);
                                getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
                                // Runs after the list is filled, because the number of dots comes
                                // from adapter.getPageSize(), which depends on mList.
                                updatePagination();

                            } else {
                                getView().findViewById(R.id.link_none).setVisibility(View.VISIBLE);
                                getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fieldClientFailed(Object result) {
                    // A failed load is only logged, so the progress bar stays as it was.
                    Log.d("", (result == null ? "" : result.toString()));
                }
            });
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }
    }

    /**
     * Rebuilds the page dots: one gray 5dp circle per page with 5dp side margins, then recolours
     * the current page's dot. It uses FieldR.color.mainColor when that is non-zero and red_d
     * otherwise. With 7 items and 6 per page, for example, two dots are added.
     */
    private void updatePagination() {
        int count = adapter.getPageSize();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = ToolMethod.dip2px(getActivity(), 5);
        layoutParams.setMargins(margin, 0, margin, 0);

        LinearLayout pagination = (LinearLayout)getView().findViewById(R.id.pagination);
        pagination.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(layoutParams);
            imageView.setImageDrawable(BitmapUtil.getCircleShapeDrawable(getActivity(),
                    getActivity().getResources().getColor(R.color.gray_d), ToolMethod.dip2px(getActivity(), 5),
                    ToolMethod.dip2px(getActivity(), 5)));
            pagination.addView(imageView);
        }

        // The current page is used as a child index, so it must be below the page count. onChanged
        // clamps it before calling here.
        ImageView iv = (ImageView)pagination.getChildAt(mListView.getCurrentPage());
        if (FieldR.color.mainColor != 0) {
            iv.setImageDrawable(BitmapUtil.getCircleShapeDrawable(getActivity(), FieldR.color.mainColor,
                    ToolMethod.dip2px(getActivity(), 5), ToolMethod.dip2px(getActivity(), 5)));
        } else {
            iv.setImageDrawable(BitmapUtil.getCircleShapeDrawable(getActivity(),
                    getActivity().getResources().getColor(R.color.red_d), ToolMethod.dip2px(getActivity(), 5),
                    ToolMethod.dip2px(getActivity(), 5)));
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // The arguments must carry a ModuleModel under the key "ModuleModel", because
        // onActivityCreated reads its name without a null check.
        mModuleModel = (ModuleModel)getArguments().getSerializable("ModuleModel");

    }

    /**
     * Registers the fragment as the grid's click, long-click, page-change and data-change
     * listener. The adapter is attached later, in onActivityCreated.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.link_list_fragment, container, false);
        view.findViewById(R.id.link_none).setOnClickListener(this);
        mListView = (ViewPagerGridView)view.findViewById(R.id.viewpagergridview);
        mListView.setPageChangeListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setDataChangeListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");

        // The cast requires the host activity to be a TabModuleActivity.
        TabModuleActivity activity = (TabModuleActivity)getActivity();

        String languageValue = PreferencesUtil.getString(getActivity(), "language_key", Locale.getDefault()
                .getLanguage());

        // The stored language falls back to the device locale. "zh" is looked up as "zh-ch", and
        // any other code is passed through unchanged.
        String title = mModuleModel.getName(languageValue.equals("zh") ? "zh-ch" : languageValue);

        activity.reSetTitle(title);

        // The adapter is created after onCreateView has set mListView, and before getBookmarkList,
        // so the network callback always finds a non-null adapter.
        adapter = new GridViewAdapter();
        adapter.setColumnNum(mColumn);
        adapter.setRowNum(mRow);
        mListView.setAdapter(adapter);
        getBookmarkList();
    }

    /**
     * When the back stack has entries, the fragment in R.id.framelayout decides the result and
     * must implement IFragmentActivity. Otherwise true is returned.
     */
    @Override
    public boolean onBackPressed() {
        boolean result = true;
        if (isAlive()) {
            FragmentManager mFm = getFragmentManager();
            if (mFm.getBackStackEntryCount() > 0) {
                Fragment fragment = mFm.findFragmentById(R.id.framelayout);
                IFragmentActivity fragmentActivity = (IFragmentActivity)fragment;
                result = fragmentActivity.onBackPressed();
            }
        }
        return result;
    }

    @Override
    public void onRefreshPressed() {
        if (!isAlive()) {

        }
    }

    @Override
    public boolean isRefresh() {
        return mRefresh;
    }

    /**
     * Pages over the outer mList using the row and column counts set through its setters. It also
     * holds the long-press selection that getView uses to decide which tile shows its delete
     * button.
     */
    class GridViewAdapter extends ViewPagerGridView.ViewPagerGridViewAdapter {
        private int mRow;

        private int mColumn;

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
            return (long)position;
        }

        /**
         * Adapter position whose delete button is shown, or -1 for none. onItemLongClick sets it
         * and deleteBookmarkItem clears it.
         */
        private int mCurrentSelectedPosition = -1;

        /**
         * Previous selection, kept only so onItemLongClick can hide the old tile's delete button.
         */
        private int mLastSelectedPosition = -1;

        public View getView(int position, View convertView, ViewGroup parent) {

            // A new tile is inflated on every call and convertView is not reused.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.link_list_grid_item, null);
            TextView tv = (TextView)view.findViewById(R.id.name);

            BookmarkItem mm = (BookmarkItem)getItem(position);

            ImageView iv = (ImageView)view.findViewById(R.id.image);
            ImageView default_image = (ImageView)view.findViewById(R.id.default_image);
            view.findViewById(R.id.delete).setOnClickListener(LinkListPadFragment.this);
            // The tag carries the bookmark, so the delete confirmation in onClick knows which item
            // to remove.
            view.findViewById(R.id.delete).setTag(mm);
            // A rebuilt tile shows the delete button again when it is the long-pressed one.
            view.findViewById(R.id.delete).setVisibility(position == mCurrentSelectedPosition ? View.VISIBLE : View.GONE);
            iv.setTag(position);
            // A null url marks the add tile. Link type 1 shows the title, and type 0 shows the
            // title plus the default image. Any other type keeps the visibilities from the
            // inflated layout.
            if (mm.getUrl() == null) {
                view.findViewById(R.id.add).setVisibility(View.VISIBLE);
                view.findViewById(R.id.name).setVisibility(View.GONE);
                default_image.setVisibility(View.GONE);

            } else if (mm.getUrl() != null && mm.getLinkType().intValue() == 1) {
                tv.setText(mm.getTitle());
                view.findViewById(R.id.name).setVisibility(View.VISIBLE);
                default_image.setVisibility(View.GONE);
            } else if (mm.getUrl() != null && mm.getLinkType().intValue() == 0) {
                tv.setText(mm.getTitle());
                view.findViewById(R.id.name).setVisibility(View.VISIBLE);
                default_image.setVisibility(View.VISIBLE);
            }

            String path = null;

            if (mm.getUrl() != null) {
                path = getImagePath(mm.getUrl(), mm.getId());
            }

            // A cached file is drawn by calling run() on ImageReadTask directly, so it executes
            // within this getView call.
            if (path != null && new File(path).exists()) {

                new ImageReadTask(getActivity(), path, iv).run();

            } else {

                // Bookmarks with no cached image get a centred placeholder. The add tile keeps its
                // layout image.
                if (mm.getUrl() != null) {

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    params.gravity = android.view.Gravity.CENTER;

                    iv.setLayoutParams(params);
                    iv.setImageResource(R.drawable.link_nonepreview);

                }

            }
            Log.d(TAG, "adapter.getView()");
            return view;

        }

        /**
         * Rounds up getCount() divided by the tiles per page. With 6 per page, 7 items give
         * (7+5)/6 = 2, 6 items give 11/6 = 1, and 0 items give 5/6 = 0. A zero row or column count
         * returns 1 and avoids a division by zero.
         */
        public int getPageSize() {
            return mRow == 0 || mColumn == 0 ? 1 : (getCount() + mRow * mColumn - 1) / (mRow * mColumn);
        }

        @Override
        public int getRowNum() {
            return mRow;
        }

        @Override
        public int getColumnNum() {
            return mColumn;
        }

        @Override
        public void setRowNum(int row) {
            this.mRow = row;
        }

        @Override
        public void setColumnNum(int column) {
            this.mColumn = column;
        }

    }

    /**
     * A tap on link_none opens the add screen with startActivity, so no result comes back and the
     * list is not reloaded. A tap on a delete button asks for confirmation: the negative button,
     * labelled okay, deletes and the positive button, labelled cancel, only closes.
     */
    public void onClick(final View v) {
        if (v.getId() == R.id.link_none) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            intent.putExtra("ModuleName", getString(R.string.add_linkmodule));
            startActivity(intent);
        } else if (v.getId() == R.id.delete) {
            DialogUtil.createAlertDialog(getActivity()).setMessage(R.string.isdeletelinklist).setCancelable(false)
                    .setNegativeButton(R.string.okay, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            deleteBookmarkItem((BookmarkItem)v.getTag());
                        }
                    }).setPositiveButton(R.string.cancel_action, null).create().show();

        }
    }

    /**
     * Without a network, only a toast is shown. Otherwise the server deletes by id, and on success
     * the item is removed from mList, its cached image is deleted, the selection is reset and the
     * grid is redrawn.
     */
    private void deleteBookmarkItem(final BookmarkItem book) {
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            toast(getString(R.string.network_unavailable));
        } else {
            RequestParams params = new RequestParams();
            params.put("id", "" + book.getId());
            FieldClient.getInstance(getActivity()).deleteBookmarkById(params, new FieldClientCallBack(getActivity()) {
                @Override
                public void fieldClientFailed(Object result) {
                    super.fieldClientFailed(result);
                    toast(getString(R.string.deletelinklistfailed));
                }

                @Override
                public void fieldClientSuccess(Object result) {
                    super.fieldClientSuccess(result);

                    // The path is built from the item's url and id with the same formula getView
                    // used, so the file deleted here is the one that was drawn.
                    String path = getImagePath(book.getUrl(), book.getId());
                    mList.remove(book);
                    try {
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Positions shift after a removal, so no tile keeps the delete button.
                    adapter.mCurrentSelectedPosition = -1;
                    adapter.notifyDataSetInvalidated();

                }

            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_ADDLIST:
                    getBookmarkList();
                    break;
                case REQUESTCODE_LISTFRAGMENT:
                    adapter.notifyDataSetInvalidated();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The tile's url decides the target: a null url is the add tile and opens the add screen, and
     * any other tile opens its detail screen with the bookmark as "Item".
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookmarkItem item = mList.get(position);
        if (item.getUrl() == null) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            intent.putExtra("ModuleName", getString(R.string.add_linkmodule));

            startActivityForResult(intent, 100);
        } else {
            Intent intent = new Intent(getActivity(), LinkDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("Item", item);
            intent.putExtras(bundle);
            startActivityForResult(intent, 200);
        }
    }

    /**
     * Recolours every dot when the page changes: the selected one gets the main colour or the red
     * fallback, and the rest get gray, matching updatePagination.
     */
    @Override
    public void changeTopage(int pageIndex) {
        LinearLayout pagination = (LinearLayout)getView().findViewById(R.id.pagination);

        for (int i = 0; i < pagination.getChildCount(); i++) {

            ImageView child = (ImageView)pagination.getChildAt(i);

            if (i == pageIndex) {

                if (FieldR.color.mainColor != 0) {
                    child.setImageDrawable(BitmapUtil.getCircleShapeDrawable(getActivity(), FieldR.color.mainColor,
                            ToolMethod.dip2px(getActivity(), 5), ToolMethod.dip2px(getActivity(), 5)));
                } else {
                    child.setImageDrawable(BitmapUtil.getCircleShapeDrawable(getActivity(), getActivity()
                            .getResources().getColor(R.color.red_d), ToolMethod.dip2px(getActivity(), 5),
                            ToolMethod.dip2px(getActivity(), 5)));
                }

            } else {
                child.setImageDrawable(BitmapUtil.getCircleShapeDrawable(getActivity(),
                        getActivity().getResources().getColor(R.color.gray_d), ToolMethod.dip2px(getActivity(), 5),
                        ToolMethod.dip2px(getActivity(), 5)));
            }

        }
    }

    private void toast(String text) {
        // The toast is skipped unless isAlive() reports the fragment attached, which avoids a
        // null activity.
        if (isAlive()) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onChanged() {

        // Keeps the page in range after the list shrinks. For example, if the view is on page
        // index 1 and a delete leaves 6 items, the page count drops to 1 and the page is moved to
        // index 0.
        if (mListView.getCurrentPage() >= adapter.getPageSize()) {
            mListView.setPageIndex(adapter.getPageSize() - 1);
        }

        updatePagination();

    }

    /**
     * Skips the last position, which holds the add tile, and any bookmark of link type 0.
     * Returning true always consumes the press, so no item click follows it.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != adapter.getCount() - 1) {
            BookmarkItem mm = (BookmarkItem)adapter.getItem(position);
            if (mm.getLinkType().intValue() != 0) {
                adapter.mLastSelectedPosition = adapter.mCurrentSelectedPosition;
                adapter.mCurrentSelectedPosition = position;
                view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
                if (adapter.mLastSelectedPosition != -1
                        && adapter.mLastSelectedPosition != adapter.mCurrentSelectedPosition) {
                    // The previous selection's position is read as a child index of the grid to
                    // hide that tile's delete button directly.
                    View lv = (View)parent.getChildAt(adapter.mLastSelectedPosition);
                    lv.findViewById(R.id.delete).setVisibility(View.GONE);
                }
                // Redraws the tiles. getView then keeps the delete button only on
                // mCurrentSelectedPosition.
                adapter.notifyDataSetChanged();
            }
        }
        return true;
    }

    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

}
