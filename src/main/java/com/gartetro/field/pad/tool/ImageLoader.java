/*
 * Resolves a relative image path against the service address with "api/v1/" removed, then maps the
 * full URL to a cache file under the SD-card cache path. loaderImageByUrl reads that file if it
 * exists, and otherwise runs the task that fetches and saves the image. existsImageByUrl only
 * tests whether the file exists. loaderImageByUrlOnUi decodes the cached file straight into the
 * view.
 */
package com.gartetro.field.pad.tool;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.gartetro.field.pad.task.ImageReadTask;
import com.gartetro.field.pad.task.ImageSaveTask;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.demo.util.SDCardUtil;

import java.io.File;

public class ImageLoader {

	public static void loaderImageByUrl(Context context, ImageView imageView, String url){
		
		// Every occurrence of "api/v1/" is removed, so "base/api/v1/" + "img/a.png" becomes
		// "base/img/a.png". All three methods build the URL the same way; a change made in only
		// one would make it look for a different cache file than the others.
		url = FieldClient.getInstance(context).getServiceAddress().replace("api/v1/", "") + url;
		
		File file = new File(ToolMethod.getSDCardCachePath() + File.separator + ToolMethod.getImageSavePathByUrl(url));
		
		Log.d("ImageLoader", "url==" + url);
		Log.d("ImageLoader", "file=" + file);
		
		if (file.exists()) {
			new ImageReadTask(context, file.getPath(), imageView).run();
		}else {
			new ImageSaveTask(context, url, imageView).run();
		}
	}
	
	public static boolean existsImageByUrl(Context context, String url){
		
		url = FieldClient.getInstance(context).getServiceAddress().replace("api/v1/", "") + url;
		
		File file = new File(ToolMethod.getSDCardCachePath() + File.separator + ToolMethod.getImageSavePathByUrl(url));
		
		return file.exists();
	
	}
	
	public static void loaderImageByUrlOnUi(Context context, ImageView imageView, String url){
		
		url = FieldClient.getInstance(context).getServiceAddress().replace("api/v1/", "") + url;
		
		String path = ToolMethod.getSDCardCachePath() + File.separator + ToolMethod.getImageSavePathByUrl(url);
		
		imageView.setImageBitmap(SDCardUtil.getBitmapBySDCardPath(path));
		
	}
}
