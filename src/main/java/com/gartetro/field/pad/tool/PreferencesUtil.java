/*
 * Wraps one private SharedPreferences file, the one named by FieldClient.SHARED_PREFERENCE_NAME.
 * Its typed getters return the given default for a missing key, and its setters write one value at
 * a time.
 */
package com.gartetro.field.pad.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdatec.fieldandroid.remote.FieldClient;

/**
 * Reads and writes the app's settings in the prefs file that FieldClient reads too.
 */
public class PreferencesUtil {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(FieldClient.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns a new editor; changes made through it are kept only after the caller calls commit or
	 * apply.
	 */
	public static SharedPreferences.Editor getEditor(Context context) {
		return getPreferences(context).edit();
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		// commit writes the value to disk on the calling thread before returning, and its success
		// result is dropped.
		getEditor(context).putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		getEditor(context).putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static void setInt(Context context, String key, int value) {
		getEditor(context).putInt(key, value).commit();
	}
}
