/*
 * Hosts one report module. It reads a ModuleModel from its arguments, sets the activity title from
 * the module's localized name, and adds a ReportListFragment for the module's root node into
 * R.id.realtivelayout. ReportListFragment stacks nested report levels in the same fragment
 * manager, while search results go into this fragment's child manager. The search bar is wired to
 * its listeners but hidden: invisible on tablets and gone on phones.
 */
package com.gartetro.field.pad.content;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.tool.PreferencesUtil;
import com.gartetro.field.pad.tool.ToolMethod;
import com.galdatec.fieldandroid.model.ModuleModel;
import com.galdatec.fieldandroid.model.ReportItem;

import java.util.Locale;

public class ReportFragment extends RootFragment {

    /**
     * Supplies the module id, root node id and localized name.
     */
    private ModuleModel mModuleModel;

    private boolean mRefresh;

    private String mModuleId;

    /**
     * Localized module name set by resetTitle and copied into the root list's ReportItem, so
     * resetTitle must run before initData.
     */
    private String title;

    /**
     * Kept from onAttach and used for toasts.
     */
    private Activity mActivity;

    private EditText search_edit;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "ModuleModel" argument is read without a null check, so a fragment created without
        // it throws here.
        mModuleModel = (ModuleModel) getArguments().getSerializable("ModuleModel");
        mModuleId = mModuleModel.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_fragment, container, false);
        view.setOnTouchListener(this);
        initSearchView(view);
        return view;
    }


    private void initSearchView(View view) {
        // INVISIBLE keeps the bar's space on tablets, while GONE removes it from the layout on
        // phones.
        if (ToolMethod.isTablet(getActivity())) {
            view.findViewById(R.id.include_search).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.include_search).setVisibility(View.GONE);
        }
        search_edit = (EditText) view.findViewById(R.id.search_edit);
        search_edit.setHint("");
        search_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear button is shown only while the field holds text.
                if (s.toString().length() > 0) {
                    getView().findViewById(R.id.search_clear).setVisibility(
                            View.VISIBLE);
                } else if (s.toString().length() < 1) {
                    getView().findViewById(R.id.search_clear).setVisibility(
                            View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Both buttons are handled in onClick.
        view.findViewById(R.id.search_clear).setOnClickListener(this);
        view.findViewById(R.id.search_button).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resetTitle();
        // A recreated screen has its root list back already.
        if (savedInstanceState == null) {
            initData(mModuleModel.getRootId());
        }
    }

    /**
     * nodeId is the report node to list. The module id and item are passed under "mModuleId" and
     * "Item", the same keys ReportListFragment.onItemClick uses for nested levels. The root list
     * is added without a back stack entry, so back never removes it.
     */
    private void initData(String nodeId) {

        ReportItem reportItem = new ReportItem();
        reportItem.setReportTableTitle(title);
        reportItem.setNodeId(nodeId);
        Bundle data = new Bundle();
        data.putString("mModuleId", mModuleId);
        data.putSerializable("Item", reportItem);
        FragmentManager mFm = getFragmentManager();
        FragmentTransaction mFt = mFm.beginTransaction();
        mFt.add(R.id.realtivelayout, ReportListFragment.getInstance(data));
        mFt.commit();
    }

    /**
     * Toast
     *
     */
    private void toast(String text) {
        if (isAlive()) {
            Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean back = true;
        if (isAlive()) {
            FragmentManager mFm = getFragmentManager();
            // Back first pops a search result (this fragment's own stack), then a nested report
            // level; returning true lets the host handle back only when nothing is stacked.
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
                back = false;
            } else if (mFm.getBackStackEntryCount() > 0) {
                mFm.popBackStack();
                back = false;
            }
        }
        return back;
    }

    @Override
    public boolean isRefresh() {
        return mRefresh;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_button) {
            // Only a non-empty query starts a search.
            if (search_edit.getText().toString() != null
                    && !search_edit.getText().toString().equals("")) {
                Bundle bundle = new Bundle();
                bundle.putString("mModuleId", mModuleId);
                bundle.putString("mSearchKey", search_edit.getText().toString());
                FragmentManager mFm = getChildFragmentManager();
                FragmentTransaction mFt = mFm.beginTransaction();
                // Search results use the child manager, from which the clear button below pops
                // them too.
                if (mFm.getBackStackEntryCount() > 0
                        && mFm.findFragmentById(R.id.realtivelayout) instanceof ReportSearchFragment) {
                    // An earlier result is popped first. Since the pop is queued before this
                    // transaction's commit, repeated searches keep one result on the stack rather
                    // than piling up.
                    mFm.popBackStack();
                }
                mFt.add(R.id.realtivelayout,
                        ReportSearchFragment.getInstance(bundle));
                // The back stack entry lets onBackPressed and the clear button remove the result.
                mFt.addToBackStack(null);
                mFt.commit();
            }
        } else if (v.getId() == R.id.search_clear) {
            // Emptying the text also hides the clear button through the watcher.
            search_edit.setText(null);
            FragmentManager mFm = getChildFragmentManager();
            if (mFm.getBackStackEntryCount() > 0
                    && mFm.findFragmentById(R.id.realtivelayout) instanceof ReportSearchFragment) {
                mFm.popBackStack();
            }
        }
    }

    @Override
    public void resetTitle() {
        // The host must be a TabModuleActivity, or this cast throws.
        TabModuleActivity activity = (TabModuleActivity) getActivity();
        String language = PreferencesUtil.getString(getActivity(), "language_key", Locale
                .getDefault().getLanguage());
        // The language comes from the "language_key" preference and defaults to the device
        // language; "zh" is looked up as "zh-ch", and other codes are used as they are.
        title = mModuleModel.getName(language.equals("zh") ? "zh-ch" : language);
        activity.reSetTitle(title);
    }
}
