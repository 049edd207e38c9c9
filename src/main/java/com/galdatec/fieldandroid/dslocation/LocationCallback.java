package com.galdatec.fieldandroid.dslocation;

import android.location.Location;

/**
 * 获得位置信息的回调函数接口
 * 
 * 
 */

public interface LocationCallback {

	/**
	 * 获得位置信息成功
	 * 
	 * @param location
	 *            当前位置信息
	 */
	void onGetLocationSuccess(Location location);

	/**
	 * 获得位置信息失败
	 * 
	 * @param message
	 *            错误信息
	 */
	void onGetLocationFail(String message);

}
