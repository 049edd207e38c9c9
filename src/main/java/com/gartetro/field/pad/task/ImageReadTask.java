package com.gartetro.field.pad.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.demo.util.SDCardUtil;

/**
 * Reads a cached image file off the main thread and shows it in the image view.
 */
public class ImageReadTask extends PAsyncTask {
	private String mPath;
	private ImageView imageView;

	public ImageReadTask(Context context, String path, ImageView imageView) {
		super(context);
		// The image goes to this view whenever the read ends, whatever the view shows by then.
		this.imageView = imageView;
		mPath = path;
	}

	/**
	 * Any failure, including OutOfMemoryError, returns null.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		try {
			return SDCardUtil.getBitmapBySDCardPath(mPath);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object object) {
		super.onPostExecute(object);
		// The view is left unchanged when reading fails.
		if (object != null) {
			imageView.setImageBitmap((Bitmap) object);
		}
	}
}
