/*
 * Checks, locates and measures the primary external storage. It also saves bitmaps as PNG files at
 * any given path and loads them back.
 */
package com.demo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 外部存储工具类
 */
public class SDCardUtil {

	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static long getSDFreeByteSize() {
		StatFs stat = new StatFs(getSDCardPath());
		// Counts only the bytes available to the app, which may be fewer than the total free
		// space.
		return stat.getAvailableBytes();
	}

	// 以PNG保存图片，父目录不存在时创建
	public static boolean storeBitmapToSDCard(Bitmap bitmap, String path) {
		File file = new File(path);
		// Creates any missing parent folders; an existing folder is left as it is.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored. The method returns whatever
			// compress reports.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static Bitmap getBitmapBySDCardPath(String path) {
		// Returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(path);
	}
}
