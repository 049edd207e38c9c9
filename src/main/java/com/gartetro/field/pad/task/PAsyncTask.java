/*
 * AsyncTask base with Object parameters; run starts it on the shared thread pool from API 14, so
 * several tasks can run at once, and falls back to execute on older versions.
 */
package com.gartetro.field.pad.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

public class PAsyncTask extends AsyncTask<Object, Object, Object> {
	private Context mContext;

	@SuppressLint("NewApi")
	public void run() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			execute();
		}
	}

	public PAsyncTask(Context context) {
		mContext = context;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
	}
}
