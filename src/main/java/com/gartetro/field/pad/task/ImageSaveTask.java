/*
 * Fetches an image from a URL off the UI thread, saves a copy to the external cache path derived
 * from that URL when storage is writable, and shows the bitmap in the given ImageView when the
 * task finishes.
 */
package com.gartetro.field.pad.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.gartetro.field.pad.tool.ToolMethod;
import com.demo.util.BitmapUtil;
import com.demo.util.SDCardUtil;

import java.io.File;
import java.net.URL;

public class ImageSaveTask extends PAsyncTask {
	private static final String TAG = "ImageSaveTask";
	private String mPath;
	private ImageView imageView;
	
	public ImageSaveTask(Context context, String path, ImageView imageView) {
		super(context);
		this.imageView = imageView;
		mPath = path;
	}
	
	/**
	 * Any Exception or Error gives a null result, so onPostExecute leaves the view untouched; this
	 * covers a decode that returns a null Drawable and a failed save, which also discards the
	 * bitmap.
	 */
	protected Object doInBackground(Object... params) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(mPath);
			Drawable drawable = Drawable.createFromStream(url.openStream(), "");
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			bitmap = BitmapUtil.drawable2Bitmap(drawable);
			
			if(bitmap != null){
				boolean available = SDCardUtil.isExternalStorageWritable();
				if(available){
					String path = ToolMethod.getSDCardCachePath() + File.separator + ToolMethod.getImageSavePathByUrl(mPath);
					Log.d("ImageLoader", "path=" + path);
					SDCardUtil.storeBitmapToSDCard(bitmap, path);
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
			bitmap = null;
		}catch (Error e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Object object) {
		super.onPostExecute(object);
		if(object != null){
			Bitmap bitmap = (Bitmap) object;
			imageView.setImageBitmap(bitmap);
		}
	}
	
}
