/*
 * Opens DialogActivity in a new task whenever it receives the "noauth_action" broadcast, and
 * ignores any other action.
 */
package com.gartetro.field.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadcastReceiverDropped extends BroadcastReceiver {

	@Override
	 public void onReceive(Context context, Intent intent) {
		if ("com.gartetro.field.noauth_action".equals(intent.getAction())) {
			Intent dialogIntent = new Intent(context,DialogActivity.class);
			dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(dialogIntent);
		}
	}
	
}
