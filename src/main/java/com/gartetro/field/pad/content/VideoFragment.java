/*
 * Holds a video module: it sets the activity title from the module name in the chosen language and
 * places the first VideoListFragment level in realtivelayout. Deeper list levels and searches are
 * stacked in that same container. A search box swaps in a VideoSearchFragment on the back stack,
 * and emptying the box pops it again through the text watcher. TabModuleActivity hands back
 * presses here: they clear search text, pop one stacked fragment, or report that the activity may
 * finish.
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
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.tool.PreferencesUtil;
import com.galdatec.fieldandroid.model.ModuleModel;
import com.galdatec.fieldandroid.model.VideoItem;

import java.util.Locale;

public class VideoFragment extends RootFragment {
	private static final String TAG = VideoFragment.class.getSimpleName();
	/**
	 * Read from the arguments in onCreate, which fails unless a ModuleModel is passed under
	 * "ModuleModel".
	 */
	private ModuleModel mModuleModel;
	private String mModuleId;
	private String title;
	private EditText search_edit;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mModuleModel = (ModuleModel) getArguments().getSerializable("ModuleModel");
		mModuleId = mModuleModel.getId();
	}
	public String getNodeId(){
		return mModuleModel.getRootId();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_fragment, container,
				false);
		// onTouch returns true, so touches on the fragment's area are consumed here and do not
		// reach views behind it.
		view.setOnTouchListener(this);
		initSearchView(view);
		return view;
	}
	
	private void initSearchView(View view){
		search_edit = (EditText) view.findViewById(R.id.search_edit);
		search_edit.setHint("");
		search_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text shows the clear button. Empty text hides it and pops a showing
				// search, so clearing the box returns to the list.
				if (s.toString().length() > 0) {
					VideoFragment.this.getView().findViewById(R.id.search_clear).setVisibility(View.VISIBLE);
				}else if(s.toString().length()<1){
					VideoFragment.this.getView().findViewById(R.id.search_clear).setVisibility(View.GONE);
					//当输入长度为0时，返回上一个Fragment
					popSearchFragmentBack();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		view.findViewById(R.id.search_clear).setOnClickListener(this);
		view.findViewById(R.id.search_button).setOnClickListener(this);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TabModuleActivity activity = (TabModuleActivity) getActivity();
		String languageValue = PreferencesUtil.getString(getActivity(),"language_key", Locale.getDefault().getLanguage());
		// The "zh" preference is looked up as "zh-ch"; other codes such as "en" are used
		// unchanged. With no preference saved, the device language is used.
		title = mModuleModel.getName(languageValue.equals("zh") ? "zh-ch" : languageValue);
		activity.reSetTitle(title);
		// A recreated screen has its first list level back already.
		if (savedInstanceState == null) {
			getVideoByNodeId(mModuleId);
		}
	}
	/**
	 * The first level is added without a back-stack entry, so at that level back presses let the
	 * activity finish.
	 */
	private void getVideoByNodeId(String moduleId){
		VideoItem item=new VideoItem();
		item.setVideoTitle(title);
		item.setNodeId(getNodeId());
		Bundle bundle=new Bundle();
		bundle.putString("mModuleId", moduleId);
		bundle.putSerializable("Item", item);
		FragmentManager fragmentManager=getFragmentManager();
		FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.realtivelayout, VideoListFragment.getInstance(bundle));
		fragmentTransaction.commit();
	}
	/**
	 * 根据情况决定是否finish(Activity)
	 * @return 
	 */
	@Override
	public boolean onBackPressed() {
		boolean isFinish = false;
		if (isAlive()) {
			FragmentManager mFm = getFragmentManager();
			// Clearing the text also fires the watcher, which pops the search, so one back press
			// both empties the box and leaves the search.
			if (mFm.getBackStackEntryCount() > 0 && mFm.findFragmentById(R.id.realtivelayout)instanceof VideoSearchFragment && search_edit.getText().toString().length() > 0) {
				//VideoSearchFragment点击系统返回按键 清空搜索Edittext 不关闭！
				search_edit.setText("");
				isFinish = false;
			}else if (mFm.getBackStackEntryCount() > 0) {
				mFm.popBackStack();
				isFinish=false;
			} else {
				isFinish=true;
			}
		} else {
			// When detached, the activity is allowed to finish.
			isFinish=true;
		}
		return isFinish;
	}
	@Override
	public boolean isRefresh() {
		return false;
	}
	@SuppressWarnings("unused")
	private void toast(String text) {
        if (isAlive()) {
            Toast.makeText(getActivity(),text, Toast.LENGTH_SHORT).show();
        }
    }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	private void popSearchFragmentBack() {
		if (isAlive()) {
			// From the watcher the text is already empty, so this guard stops setText from firing
			// the watcher a second time.
			if (search_edit.getText().toString().length() > 0) {
				search_edit.setText("");
			}
			//回退到Video列表的Fragment
			FragmentManager mFm = getFragmentManager();
			if (mFm.getBackStackEntryCount()>0 && mFm.findFragmentById(R.id.realtivelayout) instanceof VideoSearchFragment) {
				mFm.popBackStack();
			}
		}
	}

	/* 
	 o 1、点击原搜索按钮  启动 VideoSearchFragment  并传入 nodeId、moduleId 和搜索词
	 o 2、点击清除按钮，清空Edittext*/
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_button) {
			// Empty text does nothing; whitespace-only text is still searched.
			if (search_edit.getText().toString()==null || search_edit.getText().toString().equals("")) {
				return;
			}
			FragmentManager mFm = getFragmentManager();
			String nodeId = "";
			Fragment fragment = mFm.findFragmentById(R.id.realtivelayout);
			// A search already showing is popped at once before the new one is shown, so at most
			// one search entry sits on the stack; the new search takes the node of the one it
			// replaces, as the list beneath it need not be the one it searched.
			if (mFm.getBackStackEntryCount()>0 && fragment instanceof VideoSearchFragment) {
				nodeId = ((VideoSearchFragment) fragment).mNodeId;
				mFm.popBackStackImmediate();
			} else if (fragment instanceof VideoFragment) {
				nodeId = ((VideoFragment)fragment).getNodeId();
			} else if (fragment instanceof VideoListFragment) {
				// A search started from a list level uses that level's node.
				nodeId = ((VideoListFragment)fragment).getNodeId();
			}
			Bundle bundle = new Bundle();
			bundle.putString("mNodeId", nodeId);
			bundle.putString("mModuleId", mModuleId);
			bundle.putString("mSearchKey", search_edit.getText().toString());
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// Replace hides the list, and the back-stack entry lets a pop bring it back.
			fragmentTransaction.replace(R.id.realtivelayout, VideoSearchFragment.getInstance(bundle));
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			
		} else if (v.getId() == R.id.search_clear) {
			// Emptying the box fires the watcher, which hides the clear button and leaves any
			// showing search.
			search_edit.setText(null);
		}
	}
}
