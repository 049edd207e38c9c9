/*
 * Builds a view intent for a local file. It chooses the MIME type by matching the file name's
 * ending against string-array resources.
 */
package com.demo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gartetro.field.R;

import java.io.File;
import java.util.Locale;

/**
 * 按文件类型生成打开文件的intent
 */
public class OpenFileIntent {

	/**
	 * ENDINGS and TYPES are parallel arrays: the endings listed in the resource ENDINGS[i] map to
	 * TYPES[i]. Both arrays must change together and keep the same order.
	 */
	private static final int[] ENDINGS = { R.array.fileEndingImage, R.array.fileEndingAudio, R.array.fileEndingVideo,
			R.array.fileEndingPackage, R.array.fileEndingWebText, R.array.fileEndingText, R.array.fileEndingWord,
			R.array.fileEndingExcel, R.array.fileEndingPPT, R.array.fileEndingPdf, R.array.fileEndingChm };
	private static final String[] TYPES = { "image/*", "audio/*", "video/*", "application/vnd.android.package-archive",
			"text/html", "text/plain", "application/msword", "application/vnd.ms-excel",
			"application/vnd.ms-powerpoint", "application/pdf", "application/x-chm" };

	public static Intent getOpenFileIntent(String filePath, String fileName, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// This flag lets the intent be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), getMimeType(context, fileName));
		return intent;
	}

	// 未知后缀返回 */*
	static String getMimeType(Context context, String fileName) {
		// Lower-casing with a fixed locale makes endings match regardless of letter case and of
		// the device language.
		String name = fileName.toLowerCase(Locale.ENGLISH);
		// The arrays are tried in order and the first matching ending wins, so a name that matches
		// two lists gets the earlier type.
		for (int i = 0; i < ENDINGS.length; i++) {
			for (String ending : context.getResources().getStringArray(ENDINGS[i])) {
				if (name.endsWith(ending)) {
					return TYPES[i];
				}
			}
		}
		return "*/*";
	}
}
