/*
 * Captures what a WebView shows, crops it to the top 570 rows and writes the result to the given
 * path on external storage, all from a background task. Each WebView call is posted to the view as
 * a FutureTask and the task thread blocks on its result, so the view itself is touched only on its
 * own thread.
 */
package com.gartetro.field.pad.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.webkit.WebView;

import com.demo.util.CaptureUtil;
import com.demo.util.SDCardUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class WebViewImageSaveTask extends PAsyncTask {
	private static final String TAG = "ImageSaveTask";
	private WebView mWebView;
	private String mPath;
	
	public WebViewImageSaveTask(Context c, WebView webView, String path) {
		super(c);
		mWebView = webView;
		mPath = path;
	}

	/** The WebView is only touched on its own (UI) thread; the task waits for the answer. */
	private final Callable<Object> capturePicture = new Callable<Object>() {
		public Object call() {
			return mWebView.capturePicture();
		}
	};

	/**
	 * Blocks the calling thread until the posted call has run, so it must not be called from the
	 * WebView's own thread, which would then wait forever.
	 */
	private Object onUiThread(Callable<Object> call) {
		FutureTask<Object> task = new FutureTask<Object>(call);
		mWebView.post(task);
		try {
			return task.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		if (mWebView != null) {
			Picture picture = (Picture) onUiThread(capturePicture);
			// Repeats the capture until both dimensions are non-zero, with no pause between
			// attempts.
			while (picture.getWidth() == 0 || picture.getHeight() == 0) {
				if (mWebView == null)
					return null;
				picture = (Picture) onUiThread(capturePicture);
				if (picture.getWidth() > 0 && picture.getHeight() > 0) {
					break;
				}
			}

			try {
				Bitmap bitmap = null;
				Bitmap save = null;
				bitmap = (Bitmap) onUiThread(new Callable<Object>() {
					public Object call() {
						return CaptureUtil.captureWebViewVisibleSize(mWebView);
					}
				});
				int height = 570;
				// Keeps the full width and the top 570 rows; a capture shorter than that makes
				// createBitmap throw, the catch below prints it, and nothing is saved.
				save = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), height);

				if (save != null) {
					boolean available = SDCardUtil.isExternalStorageWritable();
					if (available) {
						SDCardUtil.storeBitmapToSDCard(save, mPath);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Object object) {
		super.onPostExecute(object);
	}
}
