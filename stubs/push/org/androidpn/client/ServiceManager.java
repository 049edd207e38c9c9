/*
 * Stand-in for the push client's ServiceManager (org.androidpn.client), which is not to be had
 * here. It keeps what the app hands it and connects to no push server: a push reaches the app as
 * the broadcast com.gartetro.field.androidpn (extras title and uri), sent by whoever stands in for
 * the push server.
 */
package org.androidpn.client;

import android.content.Context;

public class ServiceManager {

	private final Context context;
	private int notificationIcon;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void setNotificationIcon(int iconId) {
		this.notificationIcon = iconId;
	}
}
