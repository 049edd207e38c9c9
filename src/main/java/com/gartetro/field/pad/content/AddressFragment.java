/*
 * Hosts a browsable address tree. It reads a ModuleModel from its arguments, sets the activity
 * title from the module's localized name, and places a root AddressListFragment in
 * R.id.realtivelayout. Deeper list levels and search results are stacked in that same container on
 * the fragment back stack. The search box pushes an AddressSearchFragment for whichever node is on
 * top. Emptying the box pops a search that is on top. Back presses first clear the search text and
 * then pop one level at a time.
 */
package com.gartetro.field.pad.content;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gartetro.field.R;
import com.gartetro.field.pad.tool.PreferencesUtil;
import com.galdatec.fieldandroid.model.AddressItem;
import com.galdatec.fieldandroid.model.ModuleModel;

import java.util.Locale;

public class AddressFragment extends RootFragment{

	/**
	 * Both ids are copied from the ModuleModel argument in onCreate and stay null if that argument
	 * is absent.
	 */
	private String mModuleId,mNodeId;

	private static final String TAG="AddressFragment";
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
		// getArguments() must be non-null, so the fragment has to be created with an arguments
		// Bundle.
		mModuleModel = (ModuleModel) getArguments().getSerializable("ModuleModel");
		if(null!=mModuleModel){
			mModuleId=mModuleModel.getId();
			mNodeId=mModuleModel.getRootId();
		}
    }  

    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) { 
    	Log.e(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.address_fragment, container, false);
        // The root view hands its touch events to this fragment's listener.
        v.setOnTouchListener(this);
        resetResource(v);
        initSearchView(v);
        return v;  
    }  
    
    private String title;
	private ModuleModel mModuleModel;
	
    private void resetResource(View v){
    }
    
    private EditText search_edit;
    private void initSearchView(View v){
    	search_edit=(EditText) v.findViewById(R.id.search_edit);
    	search_edit.setHint("");
    	search_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text shows the clear button. Empty text hides it and pops a search
				// result that is on top, so clearing the box returns to the list level beneath.
				if(s.toString().length()>0){
					getView().findViewById(R.id.search_clear).setVisibility(View.VISIBLE);
				}else if(s.toString().length()<1){
					getView().findViewById(R.id.search_clear).setVisibility(View.GONE);
					popSearchFragmentBack();
					showSearchHistory();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    	
    	v.findViewById(R.id.search_clear).setOnClickListener(this);
    	v.findViewById(R.id.search_button).setOnClickListener(this);
    }
    
    
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
		Log.e(TAG, "onActivityCreated");
	    AddressItem addressItem =new AddressItem();
		// The stored language falls back to the device locale's language, and "zh" is looked up as
		// "zh-ch". For example, "zh" reads the "zh-ch" name while "en" reads "en".
		String language=PreferencesUtil.getString(getActivity(), "language_key", Locale.getDefault().getLanguage());
		title=mModuleModel.getName(language.equals("zh")?"zh-ch":language);
		resetTitle();
		// The root item carries the module name and the module's root node id, so the list
		// fragment loads the top level of the tree.
		addressItem.setUserName(title);
		addressItem.setNodeId(mNodeId);
		Bundle bundle =new Bundle();
		bundle.putString("mModuleId", mModuleId);
		bundle.putSerializable("Item", addressItem);
	    // The root level is committed without addToBackStack, so the back stack count counts only
	    // levels and searches pushed above it. A recreated screen has it back already.
	    if (savedInstanceState == null) {
	    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();  
	    fragmentTransaction.add(R.id.realtivelayout, AddressListFragment.getInstance(bundle));  
	    fragmentTransaction.commit();  
	    }
	}

	private void showSearchHistory() {
	}

	@Override
	public boolean onBackPressed() {
		// Returns false when the press was handled here and true to let the caller handle it. A
		// search on top with text is handled by clearing the text; the text watcher then pops that
		// search. Otherwise one pushed level is popped, e.g. a back stack of 2 becomes 1.
		if(isAlive()){
			FragmentManager mFm = getFragmentManager();
			if(mFm.getBackStackEntryCount()>0 && mFm.findFragmentById(R.id.realtivelayout) instanceof AddressSearchFragment && search_edit.getText().toString().length()>0){
				search_edit.setText("");
				return false;
			}else if(mFm.getBackStackEntryCount()>0){
			  mFm.popBackStack();
			  return false;
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// An empty search box does nothing.
		if (v.getId() == R.id.search_button) {
			if(null!=search_edit.getText().toString() 
					&&! search_edit.getText().toString().equals("")){
				FragmentManager mFm = getFragmentManager();
				FragmentTransaction fragmentTransaction = mFm.beginTransaction();
				String mNodeId=this.mNodeId;
				// The search scope is the node currently on top. A search on top lends its node id
				// and is popped, so a new search replaces the old one instead of stacking. A list
				// level lends its item's node id. With nothing pushed, the root node is used.
				if(mFm.getBackStackEntryCount()>0 &&  mFm.findFragmentById(R.id.realtivelayout) instanceof AddressSearchFragment){
					mNodeId = ((AddressSearchFragment) mFm.findFragmentById(R.id.realtivelayout)).mNodeId;
					// The pop is queued on this manager before the add below commits, so the old
					// search leaves before the new one arrives.
					mFm.popBackStack();
				}else if(mFm.getBackStackEntryCount()>0 &&  mFm.findFragmentById(R.id.realtivelayout) instanceof AddressListFragment){
					mNodeId =  ((AddressListFragment) mFm.findFragmentById(R.id.realtivelayout)).moduleItem.getModuleNodeId();
				}
				Bundle bundle = new Bundle();
				bundle.putString("mModuleId", mModuleId);
				bundle.putString("mNodeId", mNodeId);
				bundle.putString("mSearchKey", search_edit.getText().toString());
				fragmentTransaction.add(R.id.realtivelayout,
						AddressSearchFragment.getInstance(bundle));
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		}else if (v.getId() == R.id.search_clear) {
			// Emptying the box fires the watcher, which hides this button and pops the search.
			search_edit.setText(null);
		} 
		
	}
	
	/**
	 * Clearing non-empty text re-enters the watcher. The pop happens only when a search, not a
	 * list level, is on top.
	 */
	private void popSearchFragmentBack() {
		if(isAlive()){
			if(search_edit.getText().toString().length()>0){
				search_edit.setText("");
			}
			FragmentManager mFm = getFragmentManager();
			if(mFm.getBackStackEntryCount()>0 && mFm.findFragmentById(R.id.realtivelayout) instanceof AddressSearchFragment){
				  mFm.popBackStack();
			}
		}
	}
	@Override
	public void resetTitle() {
		// The hosting activity must be a TabModuleActivity, or the cast throws ClassCastException.
		TabModuleActivity activity = (TabModuleActivity) getActivity();
		activity.reSetTitle(title);
	}

}
