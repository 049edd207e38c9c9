/*
 * Shows the logged-in account name and a save-password switch, and opens SettingThirdUserFragment
 * from the current-account row. onActivityCreated makes the home icon visible, sets the account
 * title and keeps the previous title in pTitle. onDestroy puts that title back and hides the icon
 * again. The save_password key is the same one ServiceAddressFragment reads and writes.
 */
package com.gartetro.field.pad.content;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gartetro.field.R;
import com.gartetro.field.pad.tool.PreferencesUtil;
import com.gartetro.field.pad.tool.ToolMethod;

@SuppressWarnings("deprecation")
public class SettingAccountFragment extends RootFragment implements CompoundButton.OnCheckedChangeListener {
	private String pTitle; // this initial pTitle string is used in onDestroy()

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.setting_account_fragment, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Puts back the title saved in onActivityCreated.
		TextView center_title = (TextView) getActivity().findViewById(R.id.center_title);
		center_title.setText(pTitle);
		// Hides the home icon that onActivityCreated made visible.
		getActivity().findViewById(R.id.iv_home).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().findViewById(R.id.iv_home).setVisibility(View.VISIBLE);
		// If no name is stored this is null, and the string join below shows "null".
		String name = PreferencesUtil.getString(getActivity(), "name", null);
		View view = getView();

		// On tablets, a label reading the settings title appears in this fragment's own layout.
		if (ToolMethod.isTablet(getActivity())) {
			TextView tv_previous_text = (TextView) view.findViewById(R.id.previous_text);
			tv_previous_text.setVisibility(View.VISIBLE);
			tv_previous_text.setText(getString(R.string.setting));
		}
		TextView center_title = (TextView) getActivity().findViewById(R.id.center_title);
		// The old title is read before it is overwritten, so onDestroy can restore it.
		pTitle = (String) center_title.getText();
		center_title.setText(getString(R.string.account));

		TextView tv = (TextView) view.findViewById(R.id.tv_account);
		tv.setText(getString(R.string.current_account) + ": " + name);

		view.findViewById(R.id.ll_savepassword).setOnClickListener(this);
		CheckBox cb = (CheckBox) view.findViewById(R.id.cb_savepassword);
		// The stored state is set before the listener is attached, so this setup call writes
		// nothing.
		cb.setChecked(isSavePassword());
		cb.setOnCheckedChangeListener(this);
		view.findViewById(R.id.ll_current_account).setOnClickListener(this);
	}

	private boolean isSavePassword() {
		return PreferencesUtil.getBoolean(getActivity(), "save_password", false);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_savepassword:
			// Writes the box's new state to the shared save_password key.
			if (isChecked) {
				SharedPreferences.Editor editor = PreferencesUtil.getEditor(getActivity());
				editor.putBoolean("save_password", true);
				editor.commit();
			} else {
				SharedPreferences.Editor editor = PreferencesUtil.getEditor(getActivity());
				editor.putBoolean("save_password", false);
				editor.commit();
			}
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_savepassword:
			CheckBox cb = (CheckBox) getView().findViewById(R.id.cb_savepassword);
			// Toggling fires onCheckedChanged, which stores the value.
			cb.setChecked(!cb.isChecked());
			break;
		case R.id.ll_current_account:
			SettingThirdUserFragment settingThirdUserFragment = new SettingThirdUserFragment();
			// 获得FragmentTransaction 实例
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Added to the back stack so back returns to the account screen.
			transaction.replace(R.id.container, settingThirdUserFragment);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		default:
			break;
		}
	}
}
