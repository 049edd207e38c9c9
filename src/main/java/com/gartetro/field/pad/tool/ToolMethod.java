package com.gartetro.field.pad.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.demo.util.SDCardUtil;
import com.gartetro.field.R;

import java.io.File;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Helpers shared by the screens: device kind, sizes, the cache folder, urls and web view settings.
 */
public class ToolMethod {

	// A large screen (sw600dp and up) counts as a tablet.
	public static boolean isTablet(Context context) {
		// The size bits are compared with >=, so xlarge screens count as tablets too.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus 0.5 is 5.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// 47px at density 3.0 is about 15.67, plus 0.5 gives 16.
		return (int) (pxValue / scale + 0.5f);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string when the package cannot be found.
			return "";
		}
	}

	// Field/cache on the external storage
	public static String getSDCardCachePath() {
		return SDCardUtil.getSDCardPath() + File.separator + Constant.SDCARD_PATH + File.separator
				+ Constant.SDCARD_CACHE_PATH;
	}

	// A file name made from the url, the same url giving the same name.
	public static String getImagePathByUrl(String url) {
		// A null url hashes as the text "null". Different urls with the same hash share one file
		// name, and a negative hash prints as eight hex digits with no minus sign.
		return Integer.toHexString(String.valueOf(url).hashCode());
	}

	public static String getImageSavePathByUrl(String url) {
		return getImagePathByUrl(url) + ".png";
	}

	// A url whose file ending is one of the attachment endings is downloaded, not shown.
	public static boolean isAttachment(Context context, String url) {
		// The url must not be null. It is lower-cased, so the endings in the array must be lower
		// case.
		String path = url.toLowerCase(Locale.ENGLISH);
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		for (String ending : context.getResources().getStringArray(R.array.attachment)) {
			if (path.endsWith(ending)) {
				return true;
			}
		}
		return false;
	}

	// Nodes without a node id need no simulated login.
	public static boolean notSimulateLogin(String nodeId) {
		// A blank id counts as missing.
		return nodeId == null || nodeId.trim().length() == 0;
	}

	public static String checkUrlHeader(String url) {
		url = url.trim();
		if (!url.toLowerCase(Locale.ENGLISH).startsWith("http://")
				&& !url.toLowerCase(Locale.ENGLISH).startsWith("https://")) {
			url = "http://" + url;
		}
		return url;
	}

	public static boolean checkUrl(String url) {
		try {
			URL u = new URL(url);
			// URL rejects unknown protocols by throwing; a url with an empty host, or with a
			// space, also counts as invalid.
			return u.getHost().length() > 0 && !url.contains(" ");
		} catch (Exception e) {
			return false;
		}
	}

	// JSON text becomes a JSONObject or JSONArray, anything else stays the trimmed string.
	public static Object parseResponse(String responseBody) throws JSONException {
		// The body must not be null.
		String body = responseBody.trim();
		if (body.startsWith("{") || body.startsWith("[")) {
			// Only the first value is read; any text after it is not checked.
			return new JSONTokener(body).nextValue();
		}
		return body;
	}

	public static void webViewSetting(WebView webView, Context context) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		// Together with overview mode, pages open zoomed out to the full page width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// The cache is used as the HTTP cache headers allow.
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
	}
}
