/*
 * Converts between bitmaps, drawables, raw bytes and Base64 text, and builds shape and colour
 * drawables for view backgrounds. All methods are static and share no state. Each public
 * state-list builder makes one drawable per state and passes all five to stateList, which fixes
 * the order in which the states are matched. The shape-based builders get their drawables from
 * shape.
 */
package com.demo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Base64;

/**
 * 图片与drawable工具类
 */
public class BitmapUtil {

	/**
	 * A BitmapDrawable hands back the very bitmap it wraps, so changes to the result show in the
	 * drawable. Any other drawable is painted onto a new ARGB_8888 bitmap at its intrinsic size.
	 */
	public static Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size, such as a ColorDrawable that reports -1, is clamped
		// to 1 and gives a 1x1 bitmap. This matters because createBitmap rejects a width or height
		// of zero or less.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw, since a drawable paints only into its bounds.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Drawable bitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	public static Bitmap bytes2Bitmap(byte[] bytes) {
		// Null or empty input returns null without calling the decoder. decodeByteArray also
		// returns null for bytes it cannot decode as an image.
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static Bitmap getBitmapByBase64(String base64) {
		return bytes2Bitmap(Base64.decode(base64, Base64.DEFAULT));
	}

	// 指定颜色与大小的圆形
	public static Drawable getCircleShapeDrawable(Context context, int color, int width, int height) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(color);
		drawable.setSize(width, height);
		return drawable;
	}

	// 五种状态依次为：普通、按下、获得焦点、选中、不可用
	public static StateListDrawable createDrawableStateListByColor(Context context, int normal, int pressed,
			int focused, int selected, int unable) {
		return stateList(new ColorDrawable(normal), new ColorDrawable(pressed), new ColorDrawable(focused),
				new ColorDrawable(selected), new ColorDrawable(unable));
	}

	public static StateListDrawable createDrawableStateListByShape(Context context, int normal, int pressed,
			int focused, int selected, int unable) {
		return createDrawableStateListByCornerShape(context, normal, pressed, focused, selected, unable, 0);
	}

	public static StateListDrawable createDrawableStateListByCornerShape(Context context, int normal, int pressed,
			int focused, int selected, int unable, int radius) {
		return stateList(shape(normal, radius, 0), shape(pressed, radius, 0), shape(focused, radius, 0),
				shape(selected, radius, 0), shape(unable, radius, 0));
	}

	// 带1像素描边
	public static StateListDrawable createDrawableStateListByShapeWithStroke(Context context, int normal,
			int pressed, int focused, int selected, int unable, int strokeColor) {
		return stateList(shape(normal, 0, strokeColor), shape(pressed, 0, strokeColor), shape(focused, 0, strokeColor),
				shape(selected, 0, strokeColor), shape(unable, 0, strokeColor));
	}

	private static GradientDrawable shape(int color, int radius, int strokeColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		// A stroke colour of 0 means no stroke, so a fully transparent stroke cannot be requested.
		// When drawn, the stroke is 1 pixel wide.
		if (strokeColor != 0) {
			drawable.setStroke(1, strokeColor);
		}
		return drawable;
	}

	private static StateListDrawable stateList(Drawable normal, Drawable pressed, Drawable focused,
			Drawable selected, Drawable unable) {
		StateListDrawable list = new StateListDrawable();
		// StateListDrawable uses the first entry whose states match, so this order settles
		// overlaps. A disabled view shows unable even while pressed, and a view that is both
		// pressed and selected shows pressed.
		list.addState(new int[] { -android.R.attr.state_enabled }, unable);
		list.addState(new int[] { android.R.attr.state_pressed }, pressed);
		list.addState(new int[] { android.R.attr.state_selected }, selected);
		list.addState(new int[] { android.R.attr.state_focused }, focused);
		// The empty state set matches every state, so normal must come last or it would hide every
		// entry added after it.
		list.addState(new int[] {}, normal);
		return list;
	}
}
