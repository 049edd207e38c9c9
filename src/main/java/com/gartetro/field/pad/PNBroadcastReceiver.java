package com.gartetro.field.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PNBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Forwards the push title and JSON uri extras to ApplicationField, which picks the screen
		// to open.
		if (intent.getAction().equals("com.gartetro.field.androidpn")) {
			String title = intent.getStringExtra("title");
			String uri = intent.getStringExtra("uri");
			ApplicationField.getApp().startPNActivity(title,uri);
		}
	}
	

}
