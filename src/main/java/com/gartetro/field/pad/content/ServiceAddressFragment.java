/*
 * Lets the user edit the server address and switch the SSL and save-password flags, all kept in
 * shared preferences through PreferencesUtil. onCreateView fills the views from the stored values.
 * onActivityCreated puts the settings title into the activity's shared title view and keeps the
 * old text in pTitle, which onDestroy puts back. Pressing okay stores the trimmed address with
 * saveServiceAddress and, if that succeeds, shows a dialog and calls verifyIP, whose callback
 * closes the dialog and toasts the result. Checkbox changes are written at once, and onDestroy
 * saves a non-empty address again.
 */
package com.gartetro.field.pad.content;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.AboutFragment;
import com.gartetro.field.pad.ApplicationField;
import com.gartetro.field.pad.http.IPHttpTask;
import com.gartetro.field.pad.tool.DialogUtil;
import com.gartetro.field.pad.tool.PreferencesUtil;

@SuppressWarnings("deprecation")
public class ServiceAddressFragment extends RootFragment implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Read both when okay is pressed and when the fragment is destroyed.
	 */
	private EditText mEditText;
	private String pTitle; // this initial pTitle string is used in onDestroy()
	/**
	 * Stays null until showDialog runs; the verifyIP callback checks for null before dismissing
	 * it.
	 */
	Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_service_address_fragment, container, false);

		mEditText = (EditText) view.findViewById(R.id.service_address);
		// Shows the stored address, or an empty field when none has been saved.
		mEditText.setText(getServiceAddress());

		CheckBox cb_ssl = (CheckBox) view.findViewById(R.id.use_ssl_protocol);
		// The stored state is set before the listener is registered, so this setup call does not
		// write the value back to preferences.
		cb_ssl.setChecked(useSSLProtocol());
		cb_ssl.setOnCheckedChangeListener(this);

		CheckBox cb_password = (CheckBox) view.findViewById(R.id.save_password);
		cb_password.setChecked(isSavePassword());
		cb_password.setOnCheckedChangeListener(this);

		// onClick tells these views apart by id.
		view.findViewById(R.id.about).setOnClickListener(this);
		view.findViewById(R.id.okay).setOnClickListener(this);
		view.findViewById(R.id.ll_use_ssl_protocol).setOnClickListener(this);
		view.findViewById(R.id.ll_save_password).setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getView();
		TextView center_title = (TextView) getActivity().findViewById(R.id.center_title);
		// The cast needs the title's text to be a plain String; the value is kept so onDestroy can
		// restore it.
		pTitle = (String) center_title.getText();
		center_title.setText(getString(R.string.setting));

		// The home icon is handled by this fragment's onClick, which finishes the activity.
		getActivity().findViewById(R.id.iv_home).setOnClickListener(ServiceAddressFragment.this);
	}

	private String getServiceAddress() {
		return PreferencesUtil.getString(getActivity(), "server_address2", "");
	}

	private boolean useSSLProtocol() {
		// SSL defaults to on when unset, the same default verifyIP uses when building the URL.
		return PreferencesUtil.getBoolean(getActivity(), "use_ssl_protocol", true);
	}

	private boolean isSavePassword() {
		return PreferencesUtil.getBoolean(getActivity(), "save_password", false);
	}

	/**
	 * Returns true without writing when the address is unchanged; otherwise it returns the commit
	 * result and, on success, derives the XMPP host, removes the registration flag and tells the
	 * application to reset its address and stop the PN service.
	 */
	private boolean saveServiceAddress(final String url)
	{
		boolean result = true;

		final String originalUrl = PreferencesUtil.getString(getActivity(), "server_address2", "");

		// With no change, nothing is written and the XMPP settings and services are left as they
		// are.
		if (originalUrl.equals(url)) {
			return result;
		}

		SharedPreferences.Editor editor = PreferencesUtil.getEditor(getActivity());
		editor.putString("server_address2", url);
		result = editor.commit();

		if (result == true) // savings is done
		{
			final SharedPreferences.Editor editor2 = PreferencesUtil.getEditor(getActivity());
			final String originalHost = PreferencesUtil.getString(getActivity(), "XMPP_HOST", "");
			String curHost;

			// host is the part before the first ':'; without one, it is the whole address
			try {
				// For example, "host:8080" gives "host". If this throws, the previously stored
				// XMPP_HOST is written back.
				curHost = url.indexOf(":") < 0 ? url : url.substring(0, url.indexOf(":"));
			} catch (Exception e) {
				curHost = originalHost;
				e.printStackTrace();

			}

			editor2.putString("XMPP_HOST", curHost);
			editor2.remove("XMPP_ISREGISTERED");
			editor2.commit();
			// These application calls run only after both commits, so they come after the new
			// address and host are stored.
			ApplicationField.getApp().resetServiceAddress();
			ApplicationField.getApp().stopPNService(); // stop the PN service
		}
		return result;
	}

	/**
	 * The dialog can be closed with back but not by touching outside it; cancelling only shows a
	 * toast.
	 */
	private void showDialog() {
		dialog = DialogUtil.createDialog(getActivity());
		TextView title = (TextView) dialog.findViewById(R.id.message);
		title.setText(R.string.dialog_title_verify);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				toast(getString(R.string.cancel_verifyip));
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okay:

			// Trimming means an all-whitespace entry counts as empty and gets the urlnotempty
			// toast.
			String address = mEditText.getText().toString().trim();
			if ((address != null) && ((address == null) || (!address.equals("")))) {
				// An unchanged address also returns true, so verification still runs without the
				// host being reset.
				boolean b = saveServiceAddress(address);
				if (b) {
					// The dialog is shown before the request starts, so the field is set by the
					// time the callback runs.
					showDialog();
					verifyIP(address);
				} else {
					toast(getString(R.string.add_link_error));
				}
			} else {
				toast(getString(R.string.urlnotempty));
			}

			break;
		case R.id.about:
			AboutFragment aboutFragment = new AboutFragment();
			// 获得FragmentTransaction 实例
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Added to the back stack so that back returns to this screen.
			transaction.replace(R.id.container, aboutFragment);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.ll_use_ssl_protocol:
			CheckBox cb_ssl = (CheckBox) v.findViewById(R.id.use_ssl_protocol);
			// setChecked fires onCheckedChanged, which stores the new value.
			cb_ssl.setChecked(cb_ssl.isChecked() ? false : true);
			break;
		case R.id.ll_save_password:
			CheckBox cb_password = (CheckBox) v.findViewById(R.id.save_password);
			cb_password.setChecked(cb_password.isChecked() ? false : true);
			break;
		case R.id.iv_home:
			getActivity().finish();

			break;

		default:
			break;
		}
	}

	private void verifyIP(String addr) {
		// e.g. http://<address>/field/api/v1/configuration/IP
		String url = null;
		if (PreferencesUtil.getBoolean(getActivity(), "use_ssl_protocol", true)) {
			url = "https://" + addr + "/field/api/v1/configuration/IP";
		} else {
			url = "http://" + addr + "/field/api/v1/configuration/IP";
		}
		new IPHttpTask(getActivity(), url, new IPHttpTask.IPCallBack() {

			@Override
			public void handleBack(Object result) {

				try {
					// A non-numeric result throws here and is caught below; the dialog is then not
					// dismissed and no toast is shown.
					int status = Integer.parseInt(result.toString());
					if (status == 0) {
						if (dialog != null) {
							dialog.dismiss();
						}

						toast(getString(R.string.verifyip_success));
					} else {
						if (dialog != null) {
							dialog.dismiss();
						}

						toast(getString(R.string.verifyip_failed));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).run();

	}

	private void toast(String str) {

		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.use_ssl_protocol:
			// Each branch commits the box's new state under its own key.
			if (isChecked) {
				SharedPreferences.Editor editor = PreferencesUtil.getEditor(getActivity());
				editor.putBoolean("use_ssl_protocol", true);
				editor.commit();
			} else {
				SharedPreferences.Editor editor = PreferencesUtil.getEditor(getActivity());
				editor.putBoolean("use_ssl_protocol", false);
				editor.commit();
			}
			break;
		case R.id.save_password:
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
	public void onDestroy() {
		super.onDestroy();

		// A blank field skips both the save and the title restore.
		final String addressStr = mEditText.getText().toString().trim();

		if ((addressStr != null) && ((addressStr == null) || !(addressStr.equals("")))) {
			// Unchanged addresses return early inside saveServiceAddress, so leaving after okay
			// does not rerun the host reset.
			saveServiceAddress(addressStr);

			TextView center_title = (TextView) getActivity().findViewById(R.id.center_title);
			center_title.setText(pTitle);
		}
	}

}
