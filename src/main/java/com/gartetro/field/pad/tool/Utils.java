/*
 * Thin static wrappers around the platform calls. toast shows short Toast text, and each log_
 * method passes its tag and message to the matching android.util.Log level.
 */
package com.gartetro.field.pad.tool;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Utils {
	public static void toast(Context context,String text){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	public static void log_i(String name,String log){
		Log.i(name, log);
	}
	public static void log_d(String name,String log){
		Log.d(name, log);
	}
	public static void log_e(String name,String log){
		Log.e(name, log);
	}
	public static void log_v(String name,String log){
		Log.v(name, log);
	}
	public static void log_w(String name,String log){
		Log.w(name, log);
	}
	
	
}
