/*
 * Hosts a document browser for one module inside a TabModuleActivity. onCreate reads the
 * ModuleModel argument, and onActivityCreated sets the localized title on the host, then on first
 * creation adds a DocumentListFragment for the module's root node into the realtivelayout
 * container. The search button adds a DocumentSearchFragment on the child fragment manager's back
 * stack, first popping a search result already on top. The clear button empties the text and pops
 * such a result. Back presses pop the child stack before the parent one, and all touches on the
 * root view are consumed.
 */
package com.gartetro.field.pad.content;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gartetro.field.R;
import com.gartetro.field.pad.tool.PreferencesUtil;
import com.gartetro.field.pad.tool.ToolMethod;
import com.galdatec.fieldandroid.model.DocumentItem;
import com.galdatec.fieldandroid.model.ModuleModel;

import java.util.Locale;

public class DocumentFragment extends RootFragment {
    private static final String TAG = "DocumentFragment";
    /**
     * Copied from the model and passed to each child fragment under the key "mModuleId".
     */
    private String mModuleId;
    private EditText search_edit;

    private ModuleModel mModuleModel;
    /**
     * Set by resetTitle and copied into the root DocumentItem by initData.
     */
    public String title;

    public DocumentFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a ModuleModel under "ModuleModel"; if it is absent the cast
        // gives null and the next line throws.
        mModuleModel = (ModuleModel) getArguments().getSerializable("ModuleModel");
        mModuleId = mModuleModel.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.document_fragment, container, false);
        // 禁止事件穿透
        v.setOnTouchListener(this);
        // 初始化SearchView
        initSearchView(v);
        return v;
    }

    private void initSearchView(View view) {
        // The search bar is hidden in both cases; INVISIBLE still takes up its space on tablets,
        // while GONE removes it on phones.
        if (ToolMethod.isTablet(getActivity())) {
            view.findViewById(R.id.include_search).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.include_search).setVisibility(View.GONE);
        }
        search_edit = (EditText) view.findViewById(R.id.search_edit);
        search_edit.setHint("");
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the field holds text.
                if (s.toString().length() > 0) {
                    getView().findViewById(R.id.search_clear).setVisibility(View.VISIBLE);
                } else if (s.toString().length() < 1) {
                    getView().findViewById(R.id.search_clear).setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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
        // resetTitle must run first because initData copies title into the root DocumentItem.
        // A recreated screen has its root list back already.
        if (savedInstanceState == null) {
            initData(mModuleModel.getRootId());
        }
    }

    private void initData(String id) {
        // The root level is described by a DocumentItem carrying the title and the module's root
        // node id.
        DocumentItem documentItem = new DocumentItem();
        documentItem.setDocumentTitle(title);
        documentItem.setNodeId(id);
        Bundle b = new Bundle();
        b.putString("mModuleId", mModuleId);
        b.putSerializable("Item", documentItem);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        DocumentListFragment f = DocumentListFragment.getInstance(b);
        // Added without addToBackStack, so back presses never remove the root list.
        transaction.add(R.id.realtivelayout, f, "tag");
        transaction.commit();
    }

    /**
     * if return true, fragment will finish.
     */
    @Override
    public boolean onBackPressed() {
        boolean isBack = true;
        // Only when isAlive() is true does this pop one entry and keep the fragment. Otherwise
        // true is returned and the host may finish it.
        if (isAlive()) {
            FragmentManager mFm = getFragmentManager();
            // A search result sits on this fragment's own stack and is popped first.
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
                isBack = false;
            } else if (mFm.getBackStackEntryCount() > 0) {
                mFm.popBackStack();
                isBack = false;
            }
        }

        return isBack;
    }

    /**
     * 不允许点击穿透进入home
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch so it doesn't reach views underneath.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_button) {
            // An empty key starts no search.
            if (search_edit.getText().toString() != null && !search_edit.getText().toString().equals("")) {
                Bundle b = new Bundle();
                b.putString("mModuleId", mModuleId);
                b.putString("mSearchKey", search_edit.getText().toString());
                FragmentManager mFm = getChildFragmentManager();
                FragmentTransaction transaction = mFm.beginTransaction();
                // If the top fragment is already a search result it is popped, so two searches in
                // a row leave one search entry rather than two.
                if (mFm.getBackStackEntryCount() > 0) {

                    Fragment f = mFm.findFragmentById(R.id.realtivelayout);
                    if (f instanceof DocumentSearchFragment) {
                        mFm.popBackStack();
                    }
                }
                DocumentSearchFragment backlogSearchFragment = DocumentSearchFragment.getInstance(b);
                transaction.add(R.id.realtivelayout, backlogSearchFragment);
                // The back stack entry lets onBackPressed and the clear button remove the result.
                transaction.addToBackStack(null);
                transaction.commit();
            }

        } else if (v.getId() == R.id.search_clear) {
            // Clearing the text also removes any search result shown on top.
            search_edit.setText(null);
            FragmentManager mFm = getChildFragmentManager();
            if (mFm.getBackStackEntryCount() > 0) {

                Fragment f = mFm.findFragmentById(R.id.realtivelayout);
                if (f instanceof DocumentSearchFragment) {
                    mFm.popBackStack();
                }
            }
        }
    }

    @Override
    public void resetTitle() {
        // Uses the stored language preference, falling back to the device language. "zh" is looked
        // up as "zh-ch", and any other code such as "en" is passed unchanged.
        String language = PreferencesUtil.getString(getActivity(), "language_key", Locale.getDefault().getLanguage());
        title = mModuleModel.getName(language.equals("zh") ? "zh-ch" : language);

        // The host must be a TabModuleActivity; any other activity throws ClassCastException here.
        TabModuleActivity activity = (TabModuleActivity) getActivity();
        activity.reSetTitle(title);
    }
}
