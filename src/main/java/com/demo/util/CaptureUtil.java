/*
 * Draws a view, or the part of it now on screen, into a new bitmap. The WebView method passes its
 * argument straight to the general one.
 */
package com.demo.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;

/**
 * 截图工具类
 */
public class CaptureUtil {

	// 截取view当前在屏幕上可见的部分
	public static Bitmap captureViewVisibleSize(View view) {
		Rect rect = new Rect();
		// When no part is visible, or the visible rect is empty, the whole view size is used
		// instead.
		if (!view.getLocalVisibleRect(rect) || rect.width() <= 0 || rect.height() <= 0) {
			rect.set(0, 0, view.getWidth(), view.getHeight());
		}
		if (rect.width() <= 0 || rect.height() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The shift puts the visible rect's top-left corner at the bitmap origin. For example, a
		// visible rect from (0,200) to (300,500) gives a 300x300 bitmap with the view drawn 200
		// pixels higher.
		canvas.translate(-rect.left, -rect.top);
		view.draw(canvas);
		return bitmap;
	}

	// 截取WebView可见区域
	public static Bitmap captureWebViewVisibleSize(WebView webView) {
		return captureViewVisibleSize(webView);
	}
}
