/*
 * Shows the home screen: a paged grid of modules, a live clock, a row of page-indicator dots and
 * backlog counts. onCreate runs resetResource, initData, initView, initTime, initModule,
 * updateVersion and getBacklogCount in that order, because later steps use the views and the icon
 * map set up by earlier ones. The module list lives in DataCenter and is shared by
 * ViewPagerAdapter, which splits it into pages of six, and by ViewPageFragment, which draws one
 * page's slice. TimeAsyncTask polls the clock in the background until onDestroy clears
 * TIME_CLASS.timeSwitch, and a delayed server check can raise an update dialog through
 * onCreateDialog.
 */
package com.gartetro.field.pad;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetro.field.R;
import com.gartetro.field.pad.content.TabModuleActivity;
import com.gartetro.field.pad.model.FieldR;
import com.gartetro.field.pad.task.PAsyncTask;
import com.gartetro.field.pad.tool.DialogUtil;
import com.gartetro.field.pad.tool.ImageLoader;
import com.gartetro.field.pad.tool.PreferencesUtil;
import com.gartetro.field.pad.tool.ToolMethod;
import com.galdatec.fieldandroid.model.BacklogCount;
import com.galdatec.fieldandroid.model.BacklogItem;
import com.galdatec.fieldandroid.model.DataCenter;
import com.galdatec.fieldandroid.model.ListModel;
import com.galdatec.fieldandroid.model.ModuleModel;
import com.galdatec.fieldandroid.model.UpdateInfo;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.demo.util.BitmapUtil;
import com.demo.util.NetworkUtil;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Hosts the module pager and the clock, and receives the results of the settings and module
 * screens it starts under REQUESTCODE.
 */
public class ModuleActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ModuleActivity";
    /**
     * Set in onCreate, so it refers to the most recently created instance; the static
     * ViewPageFragment and the async tasks reach the activity through it.
     */
    static ModuleActivity mContext;
    /**
     * Maps localized module display strings to built-in icon drawables; it is static so the static
     * ViewPageFragment can read it, and each fragment looks a slot's icon up by the module URI.
     */
    private static HashMap<String, Integer> MAP_ICON = new HashMap<String, Integer>();

    /**
     * Holds the three clock views and the loop flag that the UI thread and TimeAsyncTask's
     * background thread both use.
     */
    private final TimeClass TIME_CLASS = new TimeClass();

    private ViewPager mViewpager;

    private ViewPagerAdapter mAdapter;

    /**
     * Holds the dot container and the number of dots currently built, which lets updatePagination
     * skip rebuilding when the page count has not changed.
     */
    private final PaginationClass PAGINATION_CLASS = new PaginationClass();

    public final String FLAG_ACTIVITY_CLEAR_TOP_TO_MODULEACTIVITY = "flag_activity_clear_top_to_moduleactivity";

    // 标识
    private final String UPDATE = "update";
    /**
     * UPDATE is the Bundle key that carries the UpdateInfo from the version check into
     * onCreateDialog, and DIALOG_UPDATE is the managed-dialog id that selects that case.
     */
    private final int DIALOG_UPDATE = 0x291;

    /**
     * The init calls must keep their order: initView binds mViewpager before initModule gives it
     * an adapter, and getBacklogCount's callback calls mViewpager.getAdapter(). Any
     * RuntimeException thrown along the way, including the one resetResource rethrows, is printed
     * and control passes to ApplicationField's launcher().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module);
        Log.d(TAG, "moduleActivity-onCreate()");
        mContext = this;
        try {
            resetResource();
            initData();
            initView();
            initTime();
            initModule();
            updateVersion();
            getBacklogCount();
        } catch (RuntimeException e) {
            e.printStackTrace();
            ApplicationField.getApp().launcher();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "moduleActivity-nResume()");

    }

    /**
     * Runs after a language switch. initData adds icon-map keys for the new language's strings,
     * updateViewPager rebuilds every page so names are fetched again, and the clock is rewritten
     * at once instead of waiting up to SLEEP_TIME for TimeAsyncTask's next pass.
     */
    @Override
    public void refreshByLanguage() {
        Log.d(TAG, "refreshByLanguage");
        initData();
        updateViewPager();

        SimpleDateFormat mTimeFormat = new SimpleDateFormat(mContext.getString(R.string.timeformat), Locale.getDefault());
        SimpleDateFormat mDateFormat = new SimpleDateFormat(mContext.getString(R.string.dateformat), Locale.getDefault());
        SimpleDateFormat mWeekFormat = new SimpleDateFormat(mContext.getString(R.string.weekformat), Locale.getDefault());

        Date mNow = new Date();

        TIME_CLASS.time.setText(mTimeFormat.format(mNow));
        TIME_CLASS.date.setText(mDateFormat.format(mNow));
        // Weekday text gets the same week_1 to week_2 substitution that TimeAsyncTask applies, so
        // both writers of this view produce the same form.
        TIME_CLASS.week.setText(mWeekFormat.format(mNow).replace(mContext.getString(R.string.week_1), mContext.getString(R.string.week_2)));

    }

    /**
     * 获取待办数量
     */
    private void getBacklogCount() {
        // Asks the server for per-module backlog counts and copies each count onto the matching
        // ModuleModel held in DataCenter, then rebuilds the pages so the number badges show it.
        // Failures fall back to the base callback's handling.
        Log.d(TAG, "moduleActivity-getBacklogCount()");
        FieldClient.getInstance(mContext).getBacklogCount(new FieldClientCallBack(this) {
            @Override
            public void fieldClientSuccess(Object result) {
                try {
                    @SuppressWarnings("unchecked")
                    List<BacklogCount> backlogCountList = (List<BacklogCount>) result;
                    List<ModuleModel> mModuleModelList = DataCenter.getInstance().getModuleModelList();
                    for (int i = 0; i < mModuleModelList.size(); i++) {
                        for (int j = 0; j < backlogCountList.size(); j++) {
                            // A module matches when its URI is equal and its string id, parsed as
                            // a long, equals the count's id; for example, a module with id "12"
                            // matches a count with id 12 and the same URI. The break keeps only
                            // the first match. A non-numeric id throws NumberFormatException,
                            // which the catch below prints, and the remaining modules are then
                            // left unchanged.
                            if (mModuleModelList.get(i).getUri().equals(backlogCountList.get(j).getUri()) && Long.parseLong(mModuleModelList.get(i).getId()) == backlogCountList.get(j).getId()) {
                                mModuleModelList.get(i).setNewRowNumber(backlogCountList.get(j).getNewRowNumber());
                                break;
                            }
                        }
                    }

                    // Because getItemPosition returns POSITION_NONE, this recreates every page
                    // fragment, and each new fragment reads the updated newRowNumber values.
                    mViewpager.getAdapter().notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void fieldClientFailed(Object result) {
                super.fieldClientFailed(result);
            }
        });
    }

    /**
     * <p>Title: resetResource</p>
     * <p>Description:更换资源文件 </p>
     */
    private void resetResource() throws RuntimeException {
        // Applies skin resources: on tablets it tints the weekday text, and it swaps in a skin
        // logo bitmap when one can be loaded. Any RuntimeException is rethrown so that onCreate's
        // handler receives it.
        Log.d(TAG, "moduleActivity-resetResource()");
        try {
            // A main color of 0 means no skin color is set, so the layout's own text color is
            // kept.
            if (ToolMethod.isTablet(mContext) && FieldR.color.mainColor != 0) {
                ((TextView) findViewById(R.id.week)).setTextColor(FieldR.color.mainColor);
            }
            ImageView iv_nav_logo = (ImageView) findViewById(R.id.nav_logo);
            // The path is savePath with the digit 0 appended by string concatenation; when
            // getDrawable returns null the logo from the layout stays.
            Bitmap bitmap = ApplicationField.getApp().skinUtil.getDrawable(FieldR.drawable.drawable_navigation_logo.savePath + 0);
            if (bitmap != null) {
                iv_nav_logo.setImageBitmap(bitmap);
            }

        } catch (RuntimeException e) {
            throw e;
        }

    }

    /**
     * Description:初始化数据 <br>
     */
    private void initData() {
        // Keys are display strings in the current language, not resource ids. A module gets a
        // built-in icon only when its URI equals one of these strings. Entries are only added,
        // never removed, so calling this again after a language change keeps the earlier keys as
        // well.
        Log.d(TAG, "moduleActivity-initData()");
        MAP_ICON.put(getString(R.string.addresses), R.drawable.nav_btn_address);
        MAP_ICON.put(getString(R.string.backlogs), R.drawable.nav_btn_backlog);
        MAP_ICON.put(getString(R.string.documents), R.drawable.nav_btn_document);
        MAP_ICON.put(getString(R.string.emails), R.drawable.nav_btn_email);
        MAP_ICON.put(getString(R.string.mobilehome), R.drawable.nav_btn_portal);
        MAP_ICON.put(getString(R.string.reports), R.drawable.nav_btn_report);
        MAP_ICON.put(getString(R.string.videos), R.drawable.nav_btn_video);
        MAP_ICON.put(getString(R.string.link), R.drawable.nav_btn_link);

    }

    private void initView() {
        Log.d(TAG, "moduleActivity-initView()");
        // The settings button is the only view registered with this activity's onClick.
        findViewById(R.id.main_setting).setOnClickListener(this);

        mViewpager = (ViewPager) findViewById(R.id.viewpager);
        PAGINATION_CLASS.pagination = (LinearLayout) findViewById(R.id.pagination);
    }

    /**
     * 初始化时间
     */
    private void initTime() {
        Log.d(TAG, "moduleActivity-initTime()");
        // 绑定显示视图的控件;
        TIME_CLASS.time = (TextView) findViewById(R.id.time);
        TIME_CLASS.date = (TextView) findViewById(R.id.date);
        TIME_CLASS.week = (TextView) findViewById(R.id.week);

        // Must be true before the task starts, because doInBackground loops only while it holds;
        // onDestroy sets it to false.
        TIME_CLASS.timeSwitch = true;

        // 设置字体为细体
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
        // The thin asset font is applied to the time view only; date and weekday keep the layout's
        // typeface.
        TIME_CLASS.time.setTypeface(typeFace);

        // The task's onPreExecute writes the clock immediately, and the background loop then
        // refreshes it.
        new TimeAsyncTask(this).execute();
    }

    /**
     * 初始化ViewPager
     */

    private void initModule() {
        // Attaches the adapter, selects the first page and installs the dot-highlighting listener.
        // Setting pageNumber to 0 makes updatePagination always build the dots here, because
        // getCount never returns less than 1.
        Log.d(TAG, "moduleActivity-initModule()");
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewpager.setAdapter(mAdapter);
        mViewpager.setCurrentItem(0);
        mViewpager.setOnPageChangeListener(new PageChangeListener());
        PAGINATION_CLASS.pageNumber = 0;
        updatePagination();
    }

    /**
     * Checks the server for a newer app version one second after startup, on a Handler created on
     * the UI thread, so the dialog is shown from the main thread.
     */
    private void updateVersion() {
        // 检查版本更新
        Log.d(TAG, "moduleActivity-updateVersion()");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    FieldClient client = FieldClient.getInstance(mContext);
                    // Sends the app name, the OS release, the installed version name and the fixed
                    // label "AndroidPhone"; any exception thrown while setting up the request is
                    // printed.
                    client.update(getString(R.string.app_name), Build.VERSION.RELEASE, ToolMethod.getVersionName(ModuleActivity.this), "AndroidPhone", new FieldClientCallBack(ModuleActivity.this) {
                        @Override
                        public void fieldClientSuccess(Object result) {

                            UpdateInfo updateInfo = (UpdateInfo) result;
                            try {

                                if (updateInfo != null && updateInfo.getVersion() != null) {
                                    Log.v(TAG, updateInfo.getVersion());
                                    // Both versions are split on dots and compared segment by
                                    // segment as integers, walking the installed version's
                                    // segments. The first larger server segment shows the dialog
                                    // and the first smaller one stops the check. For example,
                                    // server 1.3.0 against installed 1.2.9: segment 0 is equal,
                                    // then 3 > 2, so the dialog opens. Equal versions produce no
                                    // dialog.
                                    String[] newVersions = updateInfo.getVersion().split("\\.");
                                    String[] oldVersions = ToolMethod.getVersionName(ModuleActivity.this).split("\\.");
                                    for (int i = 0; i < oldVersions.length; i++) {
                                        if (Integer.valueOf(newVersions[i]).compareTo(Integer.valueOf(oldVersions[i])) > 0) {

                                            // 更新
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable(UPDATE, updateInfo);
                                            showDialog(DIALOG_UPDATE, bundle);
                                            break;
                                        } else if (Integer.valueOf(newVersions[i]).compareTo(Integer.valueOf(oldVersions[i])) < 0) {
                                            // 服务器版本较旧，不提示更新
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Splits DataCenter's module list into pages of at most PAGE_MAX_ITEM_NUMBER modules, one
     * ViewPageFragment per page. count and listSize are cached by getCount for getItem to use.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private static final int PAGE_MAX_ITEM_NUMBER = 6;
        private int count,
                listSize;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Rounds up to whole pages and never returns less than one: 13 modules give 13 / 6 = 2
         * with remainder 1, so 3 pages; 12 give 2; an empty list gives 1. A null list leaves
         * listSize at its previous value.
         */
        @Override
        public int getCount() {
            Log.d(TAG, "ViewPagerAdapter-getCount()");
            List<ModuleModel> mModuleModelList = DataCenter.getInstance().getModuleModelList();

            if (mModuleModelList != null) {
                listSize = mModuleModelList.size();
            }
            if (listSize == 0) {
                count = 1;
            } else if (listSize % PAGE_MAX_ITEM_NUMBER == 0) {
                count = listSize / PAGE_MAX_ITEM_NUMBER;
            } else {
                count = listSize / PAGE_MAX_ITEM_NUMBER + 1;
            }
            return count;
        }

        /**
         * Builds the inclusive index range for a page and relies on getCount having already set
         * count and listSize. With 13 modules, page 0 covers 0 to 5 and the last page, 2, covers
         * 12 to 12. With an empty list the only page gets 0 to -1, which yields an empty slice.
         */
        @Override
        public Fragment getItem(int position) {
            Log.d(TAG, "ViewPagerAdapter-getItem()");
            int startIndex,
                    endIndex;
            if (position == count - 1) {
                startIndex = position * PAGE_MAX_ITEM_NUMBER;
                endIndex = listSize - 1;
            } else {
                startIndex = position * PAGE_MAX_ITEM_NUMBER;
                endIndex = position * PAGE_MAX_ITEM_NUMBER + PAGE_MAX_ITEM_NUMBER - 1;
            }
            return ViewPageFragment.newInstance(startIndex, endIndex);
        }

        /**
         * Returning POSITION_NONE makes every notifyDataSetChanged discard and recreate all page
         * fragments, which is how badge and language changes reach pages already shown.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Rebuilds the pages, then brings the dot row in line with the possibly changed page count.
     */
    private void updateViewPager() {
        Log.d(TAG, "moduleActivity-updateViewPager()");
        mViewpager.getAdapter().notifyDataSetChanged();
        updatePagination();
    }

    /**
     * Rebuilds the dots only when the page count differs from the number already drawn. Each dot
     * is a grey 5 dp circle with 5 dp side margins, and the dot at the current item is then
     * redrawn in the skin main color, or in red_d when no main color is set. When the count is
     * unchanged, the existing dots and their highlight are left as they are.
     */
    private void updatePagination() {
        Log.d(TAG, "moduleActivity-updatePagination()");
        int count = mAdapter.getCount();
        if (PAGINATION_CLASS.pageNumber != count) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final int margins = ToolMethod.dip2px(this, 5);
            params.setMargins(margins, 0, margins, 0);

            PAGINATION_CLASS.pagination.removeAllViews();
            // 初始化底部提示圆点
            for (int i = 0; i < count; i++) {
                ImageView iv_pagination = new ImageView(this);
                iv_pagination.setLayoutParams(params);
                iv_pagination.setImageDrawable(BitmapUtil.getCircleShapeDrawable(mContext, mContext.getResources().getColor(R.color.gray_d), ToolMethod.dip2px(mContext, 5), ToolMethod.dip2px(mContext, 5)));
                PAGINATION_CLASS.pagination.addView(iv_pagination);
            }
            PAGINATION_CLASS.pageNumber = count;
            if (FieldR.color.mainColor != 0) {
                ((ImageView) PAGINATION_CLASS.pagination.getChildAt(mViewpager.getCurrentItem())).setImageDrawable(BitmapUtil.getCircleShapeDrawable(mContext, FieldR.color.mainColor, ToolMethod.dip2px(mContext, 5), ToolMethod.dip2px(mContext, 5)));
            } else {
                ((ImageView) PAGINATION_CLASS.pagination.getChildAt(mViewpager.getCurrentItem())).setImageDrawable(BitmapUtil.getCircleShapeDrawable(mContext, mContext.getResources().getColor(R.color.red_d), ToolMethod.dip2px(mContext, 5), ToolMethod.dip2px(mContext, 5)));
            }
        }

    }

    /**
     * Builds the upgrade dialog from the UpdateInfo in args. Through Activity's managed-dialog
     * mechanism, this is called once per id, and later showDialog calls reuse the same dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id, final Bundle args) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_UPDATE:// 更新
                final UpdateInfo updateInfo = (UpdateInfo) args.getSerializable(UPDATE);
                ArrayList<String> messages = updateInfo.getMessage();
                StringBuffer buffer = new StringBuffer();
                // Each message line is followed by a newline, so three messages become three lines
                // of dialog text.
                for (int i = 0; i < messages.size(); i++) {
                    buffer = buffer.append(messages.get(i) + "\n");
                }
                // The dialog cannot be dismissed by back or outside taps. The negative button,
                // labeled upgrade_okay, opens the update URL with ACTION_VIEW. The positive
                // button, labeled upgrade_cancel, has no listener and only closes the dialog.
                dialog = DialogUtil.createAlertDialog(this).setTitle(R.string.upgrade_dialog_title).setMessage(buffer).setCancelable(false).setNegativeButton(R.string.upgrade_okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Uri uri = Uri.parse(updateInfo.getUpdateUrl());

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }

                }).setPositiveButton(R.string.upgrade_cancel, null).create();
                break;
            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;

    }

    /******************************* View的onClick方法重写 ****************************/
    @Override
    public void onClick(android.view.View v) {
        // Opens settings for a result; onActivityResult reloads the backlog counts when settings
        // returns RESULT_OK.
        switch (v.getId()) {
            case R.id.main_setting:
                Intent intent_setting = new Intent(this, SettingActivity.class);
                startActivityForResult(intent_setting, REQUESTCODE);
                break;
        }
    }

    /**
     * Sends the user to the home screen instead of finishing, so this activity and its clock loop
     * stay alive in the background.
     */
    @Override
    public void onBackPressed() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    /**
     * Clearing timeSwitch ends TimeAsyncTask's loop only after its current sleep finishes, which
     * can take up to SLEEP_TIME (10 s).
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "moduleActivity-onDestroy()");
        super.onDestroy();
        TIME_CLASS.timeSwitch = false;

    }

    /**
     * Shared by the settings launch and the module launches in ViewPageFragment, so returning from
     * either with RESULT_OK reloads the backlog counts.
     */
    private static final int REQUESTCODE = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE:
                    getBacklogCount();
                    break;
            }
        }
    }

    /**
     * Draws one page of up to six module tiles from an inclusive index range passed in its
     * arguments. It is static so the pager adapter can recreate it, and it reaches shared state
     * through DataCenter, MAP_ICON and mContext.
     */
    public static class ViewPageFragment extends Fragment {
        /**
         * Six tile slots, matching PAGE_MAX_ITEM_NUMBER; slot i shows the i-th model of this
         * page's slice.
         */
        private final int MODULE_LAYOUT_IDS[] = {R.id.pager_item01, R.id.pager_item02, R.id.pager_item03, R.id.pager_item04, R.id.pager_item05, R.id.pager_item06,};

        private List<ModuleModel> subModels;
        private static final String STARTINDEX = "startIndex";
        private static final String ENDINDEX = "endIndex";

        /**
         * Stores the range in arguments rather than fields, so the range is kept when the
         * framework recreates the fragment.
         */
        public static ViewPageFragment newInstance(int startIndex, int endIndex) {
            Log.d(TAG, "ViewPageFragment-newInstance()");
            ViewPageFragment fragment = new ViewPageFragment();

            Bundle args = new Bundle();
            args.putInt(STARTINDEX, startIndex);
            args.putInt(ENDINDEX, endIndex);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * If DataCenter's list is empty or null but saved state exists, the list saved by
         * onSaveInstanceState is restored and put back into DataCenter so other pages use it too.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.d(TAG, "ViewPageFragment-onCreate()");
            List<ModuleModel> mModuleModelList = DataCenter.getInstance().getModuleModelList();
            if(savedInstanceState != null && (mModuleModelList == null || (mModuleModelList != null && mModuleModelList.size() == 0))) {
                Log.d(TAG, "ViewPageFragment-onCreate()--savedInstanceState != null");
                mModuleModelList = (ArrayList<ModuleModel>) savedInstanceState.getSerializable("mModuleModelList");
                DataCenter.getInstance().setModuleModelList(mModuleModelList);
            }

            Bundle args = getArguments();

            if (args != null) {

                int startIndex = args.getInt(STARTINDEX, -1);

                int endIndex = args.getInt(ENDINDEX, -1);

                // endIndex is inclusive, hence the + 1: range 6 to 11 takes subList(6, 12), six
                // models. subList returns a view backed by DataCenter's list, not a copy.
                subModels = mModuleModelList.subList(startIndex, endIndex + 1);

            }
        }

        /**
         * Saves the whole shared module list, not just this page's slice, so any page can restore
         * DataCenter alone; the cast requires the list to be Serializable.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putSerializable("mModuleModelList",(Serializable) DataCenter.getInstance().getModuleModelList());
        }

        /**
         * Fills the six tile slots from subModels: background color, localized name, badge count,
         * icon and click action.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Log.d(TAG, "ViewPageFragment-onActivityCreated()");

            final View view = getView();
            // Unused slots are hidden from the last one down to subModels.size(); with one model,
            // slots 1 to 5 become INVISIBLE, which keeps their layout space so the grid does not
            // reflow.
            for (int i = MODULE_LAYOUT_IDS.length - 1; i >= subModels.size(); i--) {
                view.findViewById(MODULE_LAYOUT_IDS[i]).setVisibility(View.INVISIBLE);
            }

            // 显示返回的值
            for (int i = 0, size = subModels.size(); i < size; i++) {
                View pageItemView = view.findViewById(MODULE_LAYOUT_IDS[i]);

                // Slots 0, 3 and 4 take the main color and the rest take the secondary color. If
                // either skin color is 0, the red and gray state drawables are used instead.
                if (FieldR.color.mainColor != 0 && FieldR.color.mainSecondaryColor != 0) {
                    pageItemView.setBackgroundColor(i == 0 || i == 3 || i == 4 ? FieldR.color.mainColor : FieldR.color.mainSecondaryColor);
                } else {
                    pageItemView.setBackgroundResource(i == 0 || i == 3 || i == 4 ? R.drawable.red_state_style : R.drawable.gray_state_style);
                }
                ModuleModel moduleModel = subModels.get(i);
                String name = null;
                // The saved language preference, defaulting to the device language, chooses which
                // localized name to show; "zh" is passed on as "zh-ch".
                String language = PreferencesUtil.getString(getActivity(), "language_key", Locale.getDefault().getLanguage());
                if (language.equals("zh")) {
                    language = "zh-ch";
                }
                name = moduleModel.getName(language);
                String uri = moduleModel.getUri();
                Number number = moduleModel.getNewRowNumber();
                String displayName = name;
                Log.d(TAG, displayName + "--" + moduleModel.getUri());
                // The name "WebConnect" is split across two lines, and any literal backslash-n
                // sequence in a name becomes a real newline before display.
                if(name.equals("WebConnect")){
                    displayName = "Web\nConnect";
                }
                ((TextView) pageItemView.findViewById(R.id.name)).setText(displayName.replaceAll("\\\\n", "\n"));
                // The badge shows only positive counts and is cleared otherwise, so a reused view
                // never keeps a stale number.
                if (number != null && number.intValue() > 0) {
                    ((TextView) pageItemView.findViewById(R.id.number)).setText(String.valueOf(number.intValue()));
                } else {
                    ((TextView) pageItemView.findViewById(R.id.number)).setText("");
                }
                // The tile's model is stored under the R.id.name tag key, and setModules' click
                // listener reads it back from there.
                pageItemView.setTag(R.id.name, subModels.get(i));

                // A non-empty picture URL that is already cached is drawn on the UI thread. One
                // not cached yet shows the built-in icon first and is loaded in the background.
                // Without a URL only the built-in icon is used, if one matches the URI.
                Integer iconId = MAP_ICON.get(moduleModel.getUri());
                ImageView imageView = (ImageView) pageItemView.findViewById(R.id.image);
                if (moduleModel.getPhonePicture() != null && !moduleModel.getPhonePicture().equals("") && ImageLoader.existsImageByUrl(mContext, moduleModel.getPhonePicture())) {
                    String key = moduleModel.getPhonePicture();
                    ImageLoader.loaderImageByUrlOnUi(mContext, imageView, key);
                } else if (moduleModel.getPhonePicture() != null && !moduleModel.getPhonePicture().equals("") && !ImageLoader.existsImageByUrl(mContext, moduleModel.getPhonePicture())) {
                    //后台线程更新
                    if (iconId != null) {
                        imageView.setImageResource(iconId);
                    }
                    ImageLoader.loaderImageByUrl(mContext, imageView, moduleModel.getPhonePicture());

                } else if (iconId != null) {
                    imageView.setImageResource(iconId);
                }

                // 测试专用onClick
                if (getString(R.string.nav_btn_ywgstzgg).equals(name)) {
                    // The tile whose name equals the nav_btn_ywgstzgg string opens TestActivity, a
                    // tile whose URI equals the emails string opens the mail app, and every other
                    // tile opens its module.
                    setSettingClick(pageItemView);
                } else if (getString(R.string.emails).equals(uri)) {
                    // 邮件
                    setEmailClick(pageItemView, uri);
                } else {
                    setModules(pageItemView, moduleModel);
                }

            }
        }

        /**
         * Inflates the six-slot page layout; slots are filled later in onActivityCreated.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
            Log.d(TAG, "ViewPageFragment-onCreateView()");
            return inflater.inflate(R.layout.pager, container, false);
        }

        /**
         * Asks the package manager for the launch intent of the mail package named in the call. If
         * that app is not installed, starting the resulting null intent throws, and the catch only
         * prints the error.
         */
        private void setEmailClick(View view, final String uri) {

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // 启动系统邮件应用
                        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.android.email");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        /**
         * Opens TestActivity through the activity held in mContext.
         */
        private void setSettingClick(View view) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TestActivity.class);
                    startActivity(intent);
                }
            });
        }

        private void getBacklogByRootId(final View pageItemView, final String moduleId, final String rootId, final FieldClient client) {
            if (NetworkUtil.isNetworkAvailable(mContext)) {
                RequestParams params = new RequestParams();
                params.put("moduleId", moduleId);
                params.put("pageNumber", "0");
                params.put("pageSize", "3");
                params.put("nodeId", rootId);
                client.getBacklogList(params, new FieldClientCallBack(mContext) {
                    @Override
                    public void fieldClientSuccess(Object result) {
                        ListModel<BacklogItem> backlog = (ListModel<BacklogItem>) result;
                        ArrayList<BacklogItem> content = backlog.getContent();
                        if (content.size() > 0) {
                            getBacklogByNodeId(pageItemView, moduleId, content.get(0).getNodeId(), FieldClient.getInstance(mContext));
                        }
                    }
                });
            }
        }

        final void getBacklogByNodeId(final View pageItemView, final String moduleId, final String rootId, final FieldClient client) {

            if (NetworkUtil.isNetworkAvailable(mContext)) {
                RequestParams params = new RequestParams();
                params.put("moduleId", moduleId);
                params.put("pageNumber", "0");
                params.put("pageSize", "3");
                params.put("nodeId", rootId);
                client.getBacklogList(params, new FieldClientCallBack(mContext) {
                    @Override
                    public void fieldClientSuccess(Object result) {
                        ListModel<BacklogItem> backlog = (ListModel<BacklogItem>) result;
                        int number = backlog.getTotalElements();
                        TextView textView = (TextView) pageItemView.findViewById(R.id.number);

                        if (number > 0) {
                            textView.setText(String.valueOf(number));
                        }

                        ModuleModel moduleModel = (ModuleModel) pageItemView.getTag(R.id.modulemodel);
                        moduleModel.setNewRowNumber(number);
                    }
                });
            }

        }

        /**
         * The listener reads the model from the tapped view's tag rather than from the parameter.
         * It starts TabModuleActivity through mContext with REQUESTCODE, so the result goes to
         * ModuleActivity's onActivityResult.
         */
        private void setModules(final View pageItemView, final ModuleModel moduleModel) {

            pageItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ModuleModel moduleModel = (ModuleModel) view.getTag(R.id.name);
                    Intent intent = new Intent(mContext, TabModuleActivity.class);
                    intent.putExtra("ModuleModel", moduleModel);
                    mContext.startActivityForResult(intent, REQUESTCODE);

                }
            });
        }

    }

    /**
     * Keeps the clock views current: onPreExecute writes them at once, doInBackground polls until
     * timeSwitch goes false, and onProgressUpdate writes on the UI thread. WEEK_1 and WEEK_2 are
     * read from mContext when the task is constructed.
     */
    private class TimeAsyncTask extends PAsyncTask {

        private SimpleDateFormat mTimeFormat;
        private SimpleDateFormat mDateFormat;
        private SimpleDateFormat mWeekFormat;

        private final String WEEK_1 = mContext.getString(R.string.week_1);
        private final String WEEK_2 = mContext.getString(R.string.week_2);

        private Date mNow;
        private String mTime,
                mDate,
                mWeek;

        public TimeAsyncTask(Context context) {
            super(context);
            Log.d("TimeAsyncTask", "TimeAsyncTask--onCreate");

        }

        /**
         * Runs on the UI thread before the background loop starts, so the clock shows the current
         * time immediately instead of after the first 10 s sleep.
         */
        @Override
        protected void onPreExecute() {
            mTimeFormat = new SimpleDateFormat(mContext.getString(R.string.timeformat), Locale.getDefault());
            mDateFormat = new SimpleDateFormat(mContext.getString(R.string.dateformat), Locale.getDefault());
            mWeekFormat = new SimpleDateFormat(mContext.getString(R.string.weekformat), Locale.getDefault());

            mNow = new Date();

            TIME_CLASS.time.setText(mTimeFormat.format(mNow));
            TIME_CLASS.date.setText(mDateFormat.format(mNow));
            TIME_CLASS.week.setText(mWeekFormat.format(mNow).replace(WEEK_1, WEEK_2));
        }

        /**
         * Each pass sleeps SLEEP_TIME, ignoring interrupts, and then rebuilds the formatters so a
         * language change takes effect. It publishes only when the formatted time string changes:
         * with a minutes-only format, two polls inside 12:05 publish once. Date and weekday are
         * recomputed only at those changes.
         */
        @Override
        protected Object doInBackground(Object... params) {
            while (TIME_CLASS.timeSwitch) {
                try {
                    // 每隔SLEEP_TIME检查一次时间是否变化
                    Thread.sleep(TIME_CLASS.SLEEP_TIME);
                } catch (InterruptedException e) {
                }

                Log.d("TimeAsyncTask", "TimeAsyncTask--doInBackground");

                // 以SimpleDateFormat的格式输出时间、日期、星期;
                mTimeFormat = new SimpleDateFormat(mContext.getString(R.string.timeformat), Locale.getDefault());
                mDateFormat = new SimpleDateFormat(mContext.getString(R.string.dateformat), Locale.getDefault());
                mWeekFormat = new SimpleDateFormat(mContext.getString(R.string.weekformat), Locale.getDefault());

                mNow = new Date();

                // 当时间不一致时改变成新的时间
                if (!mTimeFormat.format(mNow).equals(mTime)) {
                    mTime = mTimeFormat.format(mNow);
                    mDate = mDateFormat.format(mNow);
                    mWeek = mWeekFormat.format(mNow);
                    publishProgress();
                }
            }
            return params;
        }

        /**
         * Runs on the UI thread after each publishProgress, applying the weekday substitution that
         * onPreExecute also applies.
         */
        @Override
        protected void onProgressUpdate(Object... values) {
            TIME_CLASS.time.setText(mTime);
            TIME_CLASS.date.setText(mDate);
            TIME_CLASS.week.setText(mWeek.replace(WEEK_1, WEEK_2));
        }
    }

    /**
     * pageNumber records how many dots exist; updatePagination compares it with the adapter's
     * count.
     */
    class PaginationClass {
        LinearLayout pagination;
        int pageNumber;
    }


    /**
     * SLEEP_TIME is 10 × 1000 = 10,000 ms between clock polls; timeSwitch is the loop condition
     * that onDestroy clears.
     */
    static class TimeClass {
        /**
         * 时间，日期，星期
         */
        TextView time,
                date,
                week;
        boolean timeSwitch = true;
        final long SLEEP_TIME = 10 * 1000;
    }

    /**
     * Redraws the dot row when a page is selected; only selection matters, so the scroll callbacks
     * are empty.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Every dot is reset to grey, then the dot at getCurrentItem is redrawn in the main color,
         * or in red_d when none is set. Any exception is printed and the dots stay as they were at
         * that point.
         */
        @Override
        public void onPageSelected(int position) {
            try {
                for (int i = 0; i < PAGINATION_CLASS.pagination.getChildCount(); i++) {
                    ((ImageView) PAGINATION_CLASS.pagination.getChildAt(i)).setImageDrawable(BitmapUtil.getCircleShapeDrawable(mContext, mContext.getResources().getColor(R.color.gray_d), ToolMethod.dip2px(mContext, 5), ToolMethod.dip2px(mContext, 5)));
                }

                // 更改当前图片;
                if (FieldR.color.mainColor != 0) {
                    ((ImageView) PAGINATION_CLASS.pagination.getChildAt(mViewpager.getCurrentItem())).setImageDrawable(BitmapUtil.getCircleShapeDrawable(mContext, FieldR.color.mainColor, ToolMethod.dip2px(mContext, 5), ToolMethod.dip2px(mContext, 5)));
                } else {
                    ((ImageView) PAGINATION_CLASS.pagination.getChildAt(mViewpager.getCurrentItem())).setImageDrawable(BitmapUtil.getCircleShapeDrawable(mContext, mContext.getResources().getColor(R.color.red_d), ToolMethod.dip2px(mContext, 5), ToolMethod.dip2px(mContext, 5)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
        }
    }

}
