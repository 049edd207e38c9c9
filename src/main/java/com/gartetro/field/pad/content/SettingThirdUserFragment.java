/*
 * Shows one editable row per third-party account fetched from the server and posts back only the
 * rows the user changed. getData loads the accounts asynchronously, and initData inflates a row
 * for each one into linearlayout. Each row's tag holds that account as its baseline, and its
 * checkbox can fill the row from the stored login name and password. Pressing okay validates every
 * row, collects changed copies into list, shows a progress dialog and posts them as JSON. The
 * success callback moves the saved copies into the row tags, and handleBack closes the dialog and
 * shows the outcome.
 */
package com.gartetro.field.pad.content;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.tool.DialogUtil;
import com.gartetro.field.pad.tool.PreferencesUtil;
import com.gartetro.field.pad.tool.ToolMethod;
import com.galdatec.fieldandroid.model.ThirdUser;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.galdatec.fieldandroid.util.JSONUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class SettingThirdUserFragment extends RootFragment {
	private static final String TAG = SettingThirdUserFragment.class.getSimpleName();
	private LinearLayout linearlayout;
	private Dialog dialog;
	/**
	 * Reused on every okay press: it is cleared first, filled with changed copies, then read again
	 * by the success callback to update the row tags.
	 */
	private List<ThirdUser> list=new ArrayList<ThirdUser>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.setting_thirduser_fragment, container,false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		// Only tablets get the back header; its click reaches the previous case in onClick.
		if (ToolMethod.isTablet(getActivity())) {
			TextView previous_text = (TextView) view
					.findViewById(R.id.previous_text);
			previous_text.setVisibility(View.VISIBLE);
			previous_text.setText(getString(R.string.account));
			view.findViewById(R.id.previous).setOnClickListener(this);
		}
		
		TextView center_title = (TextView) view.findViewById(R.id.center_title);
		center_title.setText(getString(R.string.token_account));
		linearlayout= (LinearLayout) view.findViewById(R.id.linearlayout);
		view.findViewById(R.id.okay).setOnClickListener(this);
		// The request is asynchronous, so rows appear only when its callback runs.
		getData();
	}
	
	private void getData(){
		FieldClient.getInstance(getActivity()).getThirdUserInfo(new FieldClientCallBack(getActivity()) {
			@Override
			public void fieldClientSuccess(Object result) {
				super.fieldClientSuccess(result);
				// isAlive() is used as a still-attached check: every UI update and toast here
				// runs only when it returns true.
				if (SettingThirdUserFragment.this.isAlive()) {
					// Clearing first keeps a repeated fetch from stacking a second set of rows.
					linearlayout.removeAllViews();
					List<ThirdUser> list=(List<ThirdUser>) result;
					// With a null list initData is skipped, so the progress bar stays shown and
					// the scroll view stays hidden.
					if (list!=null) {
						initData(list);
					}
				}
			}
			@Override
			public void fieldClientFailed(Object result) {
				super.fieldClientFailed(result);
			}
		});
		
	}
	
	private void initData(List<ThirdUser> list){
		for (int i = 0; i < list.size(); i++) {
			final ThirdUser user=list.get(i);
			// Inflated without a parent; addView below attaches it.
			final View itemView=LayoutInflater.from(getActivity()).inflate(R.layout.setting_thirduser_item, null);
			TextView tv=(TextView) itemView.findViewById(R.id.name);
			tv.setText(user.thirdServiceTypeName);
			final EditText et_account = (EditText)itemView.findViewById(R.id.et_account);
			et_account.setText(user.name);
			final EditText et_password = (EditText)itemView.findViewById(R.id.et_password);
			et_password.setText(user.password);
			final CheckBox checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
			// The checkbox keeps the fetched account so that unchecking can restore its name and
			// password.
			checkbox.setTag(user);
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// When checked, the row takes the stored login name and password, and its
						// fields are locked so they keep those values.
						String name = PreferencesUtil.getString(getActivity(), "name", null);
						String password = PreferencesUtil.getString(getActivity(), "password", null);
						et_account.setText(name);
						et_password.setText(password);
						et_account.setEnabled(false);
						et_password.setEnabled(false);
						itemView.findViewById(R.id.tv_account).setEnabled(false);
						itemView.findViewById(R.id.tv_password).setEnabled(false);
						
					}else {
						et_account.setEnabled(true);
						et_password.setEnabled(true);
						ThirdUser user = (ThirdUser) buttonView.getTag();
						et_account.setText(user.name);
						et_password.setText(user.password);
						itemView.findViewById(R.id.tv_account).setEnabled(true);
						itemView.findViewById(R.id.tv_password).setEnabled(true);
					}
				}
			});
			// The listener is already set, so this call runs it, and a same-account row opens
			// filled and locked.
			if (user.sameAccount) {
				checkbox.setChecked(true);
			}
			// Tapping the row header toggles the checkbox, which goes through the same listener.
			itemView.findViewById(R.id.linearlayout_top).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkbox.setChecked(!checkbox.isChecked());
				}
			});
			
			itemView.setTag(user);
			// Index 0 prepends each row, so rows show in reverse of list order: [A, B, C] appears
			// as C, B, A.
			linearlayout.addView(itemView, 0);
		}
		getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
		getView().findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
        case R.id.previous:
            getActivity().onBackPressed();
            break;
		case R.id.okay:
			// Starts each press from an empty request list.
			list.clear();
			for (int i = 0; i < linearlayout.getChildCount(); i++) {
				View child = linearlayout.getChildAt(i);
				CheckBox cb_oa = (CheckBox) child.findViewById(R.id.checkbox);
				// Children without a checkbox are skipped.
				if (cb_oa != null) {
					// The baseline starts as the fetched account and becomes the saved copy after
					// a successful post.
					ThirdUser user = (ThirdUser) child.getTag();
					EditText et_account = (EditText) child.findViewById(R.id.et_account);
					// A blank or whitespace-only field stops the whole press with a toast, and
					// nothing is sent; non-blank text is sent untrimmed.
					if (et_account.getText() == null || (et_account.getText() != null&&et_account.getText().toString().trim().equals(""))) {
						Toast.makeText(getActivity(), getString(R.string.thirduser_account_notempty), Toast.LENGTH_SHORT).show();
						return;
					}
					String account = et_account.getText().toString();
					
					EditText et_password = (EditText) child.findViewById(R.id.et_password);
					if (et_password.getText() == null || (et_password.getText() != null &&et_password.getText().toString().trim().equals(""))) {
						Toast.makeText(getActivity(), getString(R.string.thirduser_password_notempty), Toast.LENGTH_SHORT).show();
						return;
					}
					String password = et_password.getText().toString();
					// Rows that are unchanged are left out of the request. A changed row is sent as
					// a copy; the row's tag takes it as its baseline only once the portal saves it.
					if (account.equals(user.name)
							&& password.equals(user.password)
							&& user.sameAccount==cb_oa.isChecked()) {
						
					}else {
						// A Gson round-trip makes a separate copy, so the edits below leave the
						// row's baseline untouched.
						user = new Gson().fromJson(new Gson().toJson(user), ThirdUser.class);
						user.name = account;
						user.password = password;
						if (cb_oa.isChecked()) {
							user.sameAccount = true;
						}else {
							user.sameAccount = false;
						}
						list.add(user);
					}
				}
				
			}
			
			// The dialog and request go ahead even when no row changed.
			dialog = DialogUtil.createDialog(getActivity());
			TextView tv = (TextView) dialog.findViewById(R.id.message);
			tv.setText(R.string.dialog_title_updatethirduser);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			dialog.show();
			
			// Every null value in the JSON text is sent as an empty string; text inside values,
			// such as a password that contains that word, is kept.
			String requestBody = JSONUtils.listToJson(list).replaceAll(":null([,}])", ":\"\"$1");
			StringEntity entity = null;
			try {
				// UTF-8 is a charset every Java platform must support, so the catch is not
				// expected to run.
				entity = new StringEntity(requestBody, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			FieldClient.getInstance(getActivity()).postThirdUserInfo(entity, new FieldClientCallBack(getActivity()) {
				@Override
				public void fieldClientSuccess(Object result) {
					// The saved rows become the baseline that the next press compares with.
					for (int i = 0; i < linearlayout.getChildCount(); i++) {
						View child = linearlayout.getChildAt(i);
						for (ThirdUser saved : list) {
							// Rows are matched to saved copies by id; a tag that is not a
							// ThirdUser is left alone.
							if (child.getTag() instanceof ThirdUser && saved.id.equals(((ThirdUser) child.getTag()).id)) {
								child.setTag(saved);
							}
						}
					}
					handleBack(result);
				}
				@Override
				public void fieldClientFailed(Object result) {
					handleBack(result);
				}
			});
			
			break;
		}
	}
	
	/**
	 * Runs only while the fragment is attached; it cancels the progress dialog and toasts the
	 * result's text, or a generic error when the result is null.
	 */
	public void handleBack(Object result){
		if (isAlive()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
			if (result==null) {
				Toast.makeText(getActivity(), getString(R.string.thirduser_password_result_error), Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(getActivity(), result.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
