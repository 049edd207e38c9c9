/*
 * Reads the screen width in pixels and converts dip to pixels using the display density.
 */
package com.demo.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具类
 */
public class DisplayUtil {

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dip at density
		// 1.5 gives 4.5 + 0.5 = 5 pixels.
		return (int) (dipValue * scale + 0.5f);
	}
}
