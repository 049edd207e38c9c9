/*
 * Shows a single alert, with no window title, warning that the account has been dropped.
 * Cancelling the dialog just closes this activity. Pressing OK opens LoginActivity with the
 * "noauth_action" action, finishes every registered activity through ApplicationField.exit, and
 * then finishes this one.
 */
package com.gartetro.field.pad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.gartetro.field.R;

public class DialogActivity extends BaseActivity {
	private static final int DIALOG_ACCOUNT_DROPPED = 659;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be requested before any content is set, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		showDialog(DIALOG_ACCOUNT_DROPPED);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_ACCOUNT_DROPPED: {
			AlertDialog.Builder builder;
			// The Holo light theme constructor exists only from Honeycomb onward, so older devices
			// use the default builder.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
			} else {
				builder = new AlertDialog.Builder(this);
			}
			dialog = builder.setIcon(R.drawable.ic_dialog_alert).setTitle(R.string.dropped_warn_title)
					.setMessage(R.string.dropped_warn_message)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					})
					.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int whichButton) {
							// The login screen is started before exit() so that it is not among
							// the activities being finished.
							Intent intent = new Intent(DialogActivity.this,LoginActivity.class);
							intent.setAction("com.gartetro.field.noauth_action");
							startActivity(intent);
							ApplicationField.getApp().exit();
							finish();
						}
					}).create();
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
