/*
 * Checks a URL's status off the UI thread and hands the outcome to a callback. doInBackground
 * calls HttpClientUtil.getStatusCode, and onPostExecute passes the resulting Integer, or null if
 * that call throws, to handleBack on the UI thread.
 */
package com.gartetro.field.pad.http;

import android.content.Context;

import com.gartetro.field.pad.task.PAsyncTask;

public class IPHttpTask extends PAsyncTask {
    private static final String TAG = IPHttpTask.class.getSimpleName();
    private IPCallBack callBack;
    private String url;

    public IPHttpTask(Context context, String url, IPCallBack callBack) {
        super(context);
        this.callBack = callBack;
        this.url = url;
    }

    @Override
    protected Object doInBackground(Object... params) {
        Integer status;
        try {
            status = HttpClientUtil.getStatusCode(url);
        } catch (Exception e) {
            e.printStackTrace();
            status = null;
        }
        return status;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (callBack != null) {
            callBack.handleBack(result);
        }
    }

    /**
     * The result is an Integer equal to HttpClientUtil.SUCCESS or FAILED, or null, passed as
     * Object.
     */
    public interface IPCallBack {
        public void handleBack(Object result);
    }
}
