/*
 * Logs in over a plain HTTP connection, copies the returned cookies into the WebView cookie store
 * and reports the outcome to a listener. doInBackground posts the form body to the login URL,
 * reads every Set-Cookie header and stores each one for that URL. onPostExecute then sets a
 * "hasCookie" preference on success and calls the listener with the action and URL given to the
 * constructor.
 */
package com.gartetro.field.pad.content.detail;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.gartetro.field.pad.task.PAsyncTask;
import com.gartetro.field.pad.tool.PreferencesUtil;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class SimulateLoginAsyncTask extends PAsyncTask {
    private static final String TAG = "SimulateLoginAsyncTask";
    private final String simulateUrl, simulateString, action, actionUrl;
    private final Context context;
    private SimulateLoginListener callBackListener;

    /**
     * True once some run has succeeded and set the "hasCookie" preference.
     */
    public static boolean hasCookie(Context context) {
        return PreferencesUtil.getBoolean(context, "hasCookie", false);
    }

    public SimulateLoginAsyncTask(Context context, String simulateUrl, String simulateString,
            String action, String actionUrl, SimulateLoginListener callBackListener) {
        super(context);
        this.context = context;
        this.simulateUrl = simulateUrl;
        this.simulateString = simulateString;
        this.action = action;
        this.actionUrl = actionUrl;
        this.callBackListener = callBackListener;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            saveCookie(getCookie());
            return new Boolean(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return new Boolean(false);
    }

    private void saveCookie(List<String> cookieVals) throws Throwable {
        // Session cookies are removed before the new ones are added, so the fresh login is not
        // mixed with an older session; sync then writes the cookies to persistent storage.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        for (String cookieVal : cookieVals) {
            cookieManager.setCookie(simulateUrl, cookieVal);
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * setDoOutput makes the request a POST carrying simulateString in GBK. Reading the header
     * fields waits for the response, and every raw Set-Cookie value is returned.
     */
    private List<String> getCookie() throws Throwable {
        List<String> cookieVal = null;
        HttpURLConnection conn = null;
        OutputStreamWriter out = null;
        try {
            conn = (HttpURLConnection) new URL(simulateUrl).openConnection();
            conn.setDoOutput(true);
            out = new OutputStreamWriter(conn.getOutputStream(), "GBK");
            out.write(simulateString);
            out.flush();
            out.close();
            cookieVal = conn.getHeaderFields().get("Set-Cookie");
            Log.v(TAG, "Set-Cookie count=" + cookieVal.size());
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (out != null) {
                    out.close();
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
        return cookieVal;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        try {
            if (callBackListener != null) {
                if ((Boolean) result) {
                    PreferencesUtil.setBoolean(context, "hasCookie", true);
                    callBackListener.onSimulateLoginSuccess(action, actionUrl);
                } else {
                    callBackListener.onSimulateLoginFailure(action, actionUrl);
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both methods receive the action and actionUrl passed to the constructor, unchanged.
     */
    public interface SimulateLoginListener {
        void onSimulateLoginSuccess(String actionType, String params);

        void onSimulateLoginFailure(String actionType, String params);
    }
}
