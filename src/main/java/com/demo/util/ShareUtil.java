/*
 * Opens the system chooser to share a subject and text. An image file is attached when one exists
 * at the given path.
 */
package com.demo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 分享工具类
 */
public class ShareUtil {

	// 分享文字与图片，imgPath为空时只分享文字
	public static void shareMsg(Context context, String activityTitle, String msgTitle, String msgText, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		File file = imgPath == null ? null : new File(imgPath);
		// A null path, a missing file or a folder all fall back to sharing plain text.
		if (file != null && file.isFile()) {
			// The type is image/png whatever the file really holds.
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		} else {
			intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		// This flag allows starting from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, activityTitle));
	}
}
