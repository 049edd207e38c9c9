/*
 * Hosts a module's list screen. It reads a ModuleModel from its arguments, hides the search area
 * and sets the activity title in the user's chosen language. On first creation it adds a root
 * ListViewFragment for the module's root node into realtivelayout. Back presses clear the search
 * text if a search fragment is on top, and otherwise pop one level. The search button adds an
 * AddressSearchFragment whose node depends on which fragment is on top.
 */
package com.gartetro.field.pad.content;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gartetro.field.R;
import com.gartetro.field.pad.tool.PreferencesUtil;
import com.galdatec.fieldandroid.model.ListViewItem;
import com.galdatec.fieldandroid.model.ModuleModel;

import java.util.Locale;

public class ListViewModuleFragment extends RootFragment {
    private static final String TAG = "ListViewModuleFragment";
    private String mModuleId, mNodeId;
    private ModuleModel mModuleModel;
    private EditText search_edit;
    private String title;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.e(TAG, "onAttach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        // The model is read from the "ModuleModel" argument. When it is absent, mModuleId and
        // mNodeId stay null.
        mModuleModel = (ModuleModel) getArguments().getSerializable("ModuleModel");
        if (mModuleModel != null) {
            mModuleId = mModuleModel.getId();
            mNodeId = mModuleModel.getRootId();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.listview_fragment, container, false);
        view.setOnTouchListener(this);
        resetResource(view);
        initSearchView(view);
        return view;
    }

    private void resetResource(View view) {
    }

    private void initSearchView(View view) {
        // The search area inside the layout is always hidden for this screen.
        view.findViewById(R.id.include_search).setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "onActivityCreated");
        // resetTitle runs first because it fills title, and the root item below takes that title.
        resetTitle();
        // No server item exists for the root level, so one is built from the module's title and
        // root node id for ListViewFragment to load.
        ListViewItem item = new ListViewItem();
        item.setDocumentTitle(title);
        item.setNodeId(mNodeId);

        Bundle bundle = new Bundle();
        bundle.putString("mModuleId", mModuleId);
        bundle.putSerializable("Item", item);
        // The root level is not put on the back stack, so back never pops it. A recreated
        // screen has it back already.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.realtivelayout, ListViewFragment.getInstance(bundle));
            fragmentTransaction.commit();
        }
    }

    private void showSearchHistory() {
    }

    @Override
    public boolean onBackPressed() {
        if (isAlive()) {
            FragmentManager mFm = getFragmentManager();
            // With a search on top and text in the box, the first back press only clears the text
            // and does not pop. The next press, with empty text, takes the second branch and pops.
            if (mFm.getBackStackEntryCount() > 0
                    && (mFm.findFragmentById(R.id.realtivelayout) instanceof AddressSearchFragment)
                    && search_edit.getText().toString().length() > 0) {
                search_edit.setText("");
                return false;
            } else if (mFm.getBackStackEntryCount() > 0) {
                mFm.popBackStack();
                return false;
            }
            return true;
        }
        return true;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.search_button) {
            // An empty search key does nothing.
            if (search_edit.getText().toString() == null
                    || search_edit.getText().toString().equals("")) {
                return;
            }
            FragmentManager mFm = getFragmentManager();
            FragmentTransaction fragmentTransaction = mFm.beginTransaction();
            // The node defaults to the module root. A search on top gives its node and is popped,
            // so the new search replaces it instead of stacking. A list on top gives its own node,
            // so the search is scoped to that level.
            String nodeId = mNodeId;
            if (mFm.getBackStackEntryCount() > 0
                    && (mFm.findFragmentById(R.id.realtivelayout) instanceof AddressSearchFragment)) {
                nodeId = ((AddressSearchFragment) mFm.findFragmentById(R.id.realtivelayout)).mNodeId;
                mFm.popBackStack();
            } else if (mFm.getBackStackEntryCount() > 0
                    && (mFm.findFragmentById(R.id.realtivelayout) instanceof AddressListFragment)) {
                nodeId = ((AddressListFragment) mFm.findFragmentById(R.id.realtivelayout)).moduleItem.getModuleNodeId();
            }
            Bundle bundle = new Bundle();
            bundle.putString("mModuleId", mModuleId);
            bundle.putString("mNodeId", nodeId);
            bundle.putString("mSearchKey", search_edit.getText().toString());
            fragmentTransaction.add(R.id.realtivelayout, AddressSearchFragment.getInstance(bundle));
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else if (v.getId() == R.id.search_clear) {
            search_edit.setText(null);
        }
    }

    /**
     * Clears any search text and pops the top fragment only when it is an AddressSearchFragment.
     */
    private void popSearchFragmentBack() {
        if (isAlive()) {
            if (search_edit.getText().toString().length() > 0) {
                search_edit.setText("");
            }
            FragmentManager mFm = getFragmentManager();
            if (mFm.getBackStackEntryCount() > 0
                    && (mFm.findFragmentById(R.id.realtivelayout) instanceof AddressSearchFragment)) {
                mFm.popBackStack();
            }
        }
    }

    @Override
    public void resetTitle() {
        // The host activity must be a TabModuleActivity, or the cast throws ClassCastException.
        TabModuleActivity activity = (TabModuleActivity) getActivity();
        // The stored "language_key" preference wins over the device language. "zh" is passed to
        // getName as "zh-ch", and any other code is passed unchanged.
        String languageValue = PreferencesUtil.getString(getActivity(), "language_key", Locale.getDefault()
                .getLanguage());
        title = mModuleModel.getName(languageValue.equals("zh") ? "zh-ch" : languageValue);
        activity.reSetTitle(title);
    }

}
