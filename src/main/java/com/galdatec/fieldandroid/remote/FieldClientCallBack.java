/*
 * Base callback for server requests, meant to be overridden. The status-code overloads forward to
 * the one-argument hooks, and a failure with status 203 first broadcasts NOAUTH_ACTION through the
 * stored context.
 */
package com.galdatec.fieldandroid.remote;

import android.content.Context;
import android.content.Intent;

public class FieldClientCallBack {
	public static final String NOAUTH_ACTION = "com.gartetro.field.noauth_action";

	private Context context;

	public FieldClientCallBack(Context context) {
		this.context = context;
	}

	/**
	 * 服务器请求成功时返回客户端
	 * 
	 * @param result
	 */
	public void fieldClientSuccess(Object result) {
	}

	/**
	 * The status code is dropped and only the result is forwarded.
	 */
	public void fieldClientSuccess(int statusCode, Object result) {
		fieldClientSuccess(result);
	}

	/**
	 * 服务器请求失败时返回客户端
	 * 
	 * @param result
	 */
	public void fieldClientFailed(Object result) {

	}

	/**
	 * 服务器请求失败时返回客户端
	 * 
	 * @param statusCode
	 *            203：身份校验失败
	 * @param result
	 */
	public void fieldClientFailed(int statusCode, Object result) {
		// Only 203 gets extra handling, and it still falls through to the plain failure hook
		// below.
		switch (statusCode) {
		case 203:
			fieldClientNOAuth();
			break;
		}
		fieldClientFailed(result);
	}

	/**
	 * 身份校验失败
	 */
	public void fieldClientNOAuth() {
		Intent intent = new Intent();
		intent.setAction(NOAUTH_ACTION);
		context.sendBroadcast(intent);
	}
}
