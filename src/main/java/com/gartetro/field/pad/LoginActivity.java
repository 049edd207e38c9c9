/*
 * Checks the typed name and password and the network, then signs in. On success, three steps run
 * in a row, each started from the previous step's callback: store the name and password, load the
 * module list into DataCenter and start the push service, then fetch the portal's skin colours and
 * open ModuleActivity. The login button stays disabled while this runs. It is enabled again only
 * when the login or the module list fails, and a failed colour fetch still opens the module home.
 */
package com.gartetro.field.pad;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.demo.util.NetworkUtil;
import com.gartetro.field.R;
import com.gartetro.field.pad.tool.Constant;
import com.gartetro.field.pad.tool.PreferencesUtil;
import com.gartetro.field.pad.model.FieldColor;
import com.gartetro.field.pad.model.FieldSkinUtil;
import com.galdatec.fieldandroid.model.ConfigurationColor;
import com.galdatec.fieldandroid.model.DataCenter;
import com.galdatec.fieldandroid.model.ListModel;
import com.galdatec.fieldandroid.model.ModuleModel;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Signs the user in to the portal with name, password, the device token and the mac, loads the
 * module list into DataCenter and the portal's skin colours, and opens the module home. The name
 * and password are remembered.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText mAccount;
	private EditText mPassword;
	private TextView mMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mAccount = (EditText) findViewById(R.id.et_account);
		mPassword = (EditText) findViewById(R.id.et_password);
		mMessage = (TextView) findViewById(R.id.tv_message);
		// The last name that signed in is filled in. The password is filled in only when the
		// save-password setting is on, though both are written on every successful login.
		mAccount.setText(PreferencesUtil.getString(this, "name", ""));
		if (PreferencesUtil.getBoolean(this, Constant.save_password, false)) {
			mPassword.setText(PreferencesUtil.getString(this, "password", ""));
		}
		findViewById(R.id.onlogin).setOnClickListener(this);
		findViewById(R.id.main_setting).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.onlogin:
			login();
			break;
		case R.id.main_setting:
			Intent intent = new Intent(this, SettingActivity.class);
			intent.putExtra(Constant.ModuleName, getString(R.string.service_setting));
			startActivity(intent);
			break;
		}
	}

	private void login() {
		final String name = mAccount.getText().toString().trim();
		final String password = mPassword.getText().toString();
		// The name is trimmed before the empty check and the password is not, so a password made
		// only of spaces passes.
		if (name.length() == 0) {
			showMessage(getString(R.string.username_cannot_empty));
			return;
		}
		if (password.length() == 0) {
			showMessage(getString(R.string.password_cannot_empty));
			return;
		}
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showMessage(getString(R.string.network_unavailable));
			return;
		}
		showMessage(getString(R.string.logining));
		// Disabled to stop a second login while one is in flight; only the failure callbacks
		// enable it again.
		findViewById(R.id.onlogin).setEnabled(false);
		RequestParams params = new RequestParams();
		params.put(FieldClient.K_LOGIN_USERNAME, name);
		params.put(FieldClient.K_LOGIN_PASSWORD, password);
		// Appending an empty string turns a null id into the text "null" rather than passing null.
		params.put(FieldClient.K_LOGIN_DEVICE_TOKEN,
				Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + "");
		params.put(FieldClient.K_LOGIN_MAC, getMac());
		final FieldClient client = FieldClient.getInstance(this);
		client.login(params, new FieldClientCallBack(this) {
			@Override
			public void fieldClientSuccess(Object result) {
				// Written before the module list loads, so they are stored even if that later step
				// fails.
				PreferencesUtil.setString(LoginActivity.this, "name", name);
				PreferencesUtil.setString(LoginActivity.this, "password", password);
				loadModules(client);
			}

			@Override
			public void fieldClientFailed(Object result) {
				findViewById(R.id.onlogin).setEnabled(true);
				showMessage(getFailedMessage(result));
			}
		});
	}

	private void loadModules(FieldClient client) {
		client.getModuleList(new FieldClientCallBack(this) {
			@SuppressWarnings("unchecked")
			@Override
			public void fieldClientSuccess(Object result) {
				DataCenter.getInstance().setModuleModelList((List<ModuleModel>) result);
				// The push service starts only after the module list is in DataCenter.
				ApplicationField.getApp().startPNService();
				loadSkinColors();
			}

			@Override
			public void fieldClientFailed(Object result) {
				findViewById(R.id.onlogin).setEnabled(true);
				showMessage(getString(R.string.getdata_failed));
			}
		});
	}

	// The portal's skin colours replace the built-in ones and are kept for the next start.
	private void loadSkinColors() {
		FieldClient.getInstance(this).getConfigurationColors(null, new FieldClientCallBack(this) {
			@SuppressWarnings("unchecked")
			@Override
			public void fieldClientSuccess(Object result) {
				ListModel<ConfigurationColor> colors = (ListModel<ConfigurationColor>) result;
				FieldSkinUtil skinUtil = ApplicationField.getApp().skinUtil;
				FieldColor fieldColor = skinUtil.mFieldSkin.fieldColor;
				// A null page is treated as empty, so the current colours are saved and the home
				// still opens.
				for (ConfigurationColor color : colors == null ? new ArrayList<ConfigurationColor>() : colors.getContent()) {
					try {
						// Each colour's name picks a public int field of FieldColor by reflection.
						// An unknown name, or colour text that Color.parseColor rejects, throws;
						// the error is printed and skipped, and that field keeps its value.
						FieldColor.class.getField(color.getName()).setInt(fieldColor, Color.parseColor(color.getColor()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Saved after the loop, so later starts keep every field that was set.
				skinUtil.saveFieldColor();
				openModuleHome();
			}

			@Override
			public void fieldClientFailed(Object result) {
				openModuleHome();
			}
		});
	}

	private void openModuleHome() {
		startActivity(new Intent(LoginActivity.this, ModuleActivity.class));
		// Finishing removes the login screen, so Back from the module home does not return here.
		finish();
	}

	// The portal names the refusal in its message; each known one has its own text.
	String getFailedMessage(Object result) {
		String message = "";
		if (result instanceof JSONObject) {
			// optString gives an empty string when the key is missing, and that matches none of
			// the known constants.
			message = ((JSONObject) result).optString("ChineseMessage");
		}
		if (Constant.DATA_PASSWORD_ERROR.equals(message)) {
			return getString(R.string.login_failed_message_password_error);
		} else if (Constant.DATA_USERNAME_ERROR.equals(message)) {
			return getString(R.string.login_failed_message_username_error);
		} else if (Constant.DATA_DEVICES_REGISTERED.equals(message)) {
			return getString(R.string.login_failed_message_devices_registered);
		} else if (result == null) {
			return getString(R.string.login_failed);
		}
		return getString(R.string.login_failed_message_others_error);
	}

	private String getMac() {
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) getApplicationContext()
				.getSystemService(WIFI_SERVICE);
		// An empty string stands for no wifi manager or no mac.
		String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
		return mac == null ? "" : mac;
	}

	private void showMessage(String message) {
		mMessage.setText(message);
		mMessage.setVisibility(View.VISIBLE);
	}
}
