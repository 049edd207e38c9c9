/*
 * Blocking HTTP helpers built on the Apache client; each call creates a new client with 10-second
 * connect and read timeouts. marketHttpPost returns the body of a 200 response, and getStatusCode
 * sends a GET and reduces the outcome to SUCCESS or FAILED. Both catch exceptions themselves, so
 * callers only ever see null or FAILED.
 */
package com.gartetro.field.pad.http;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {
    /**
     * Values are in milliseconds, so 10 * 1000 gives a 10-second limit to connect and the same
     * limit for each wait on data.
     */
    private static final int CONNECTION_TIMEOUT = 10 * 1000;
    private static final int SO_TIMEOUT = 10 * 1000;

    private static final String TAG = HttpClientUtil.class.getSimpleName();
    /**
     * Codes returned by getStatusCode; they are not HTTP status values.
     */
    public static final int SUCCESS = 0;
    public static final int FAILED = 1;

    /**
     * Posts with no body and a "Connection: close" header, so the connection is not kept for
     * reuse, and checks for stale connections. Any status other than 200, or any exception,
     * returns null.
     */
    public static String marketHttpPost(String url) {
        HttpResponse response;
        String result = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpParams httpParameters = client.getParams();
            httpParameters.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
            httpParameters.setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
            httpParameters.setParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, true);
            HttpPost post = new HttpPost(url);
            post.addHeader("Connection", "close");
            response = client.execute(post);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // EntityUtils decodes with the charset named in the response headers and falls
                // back to ISO-8859-1 when none is given.
                result = EntityUtils.toString(response.getEntity());
            } else {
                Log.e(TAG, "post response=" + response.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only a 200 response maps to SUCCESS; a 404, a timeout or an unreachable host all give
     * FAILED.
     */
    public static int getStatusCode(String url) {
        HttpResponse response;
        int result = FAILED;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpParams httpParameters = client.getParams();
            httpParameters.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
            httpParameters.setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
            HttpGet get = new HttpGet(url);
            response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = SUCCESS;
            } else {
                Log.e(TAG, "post response=" + response.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
