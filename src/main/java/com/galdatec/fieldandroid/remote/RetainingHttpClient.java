package com.galdatec.fieldandroid.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * The HTTP client of FieldClient and WeatherClient. The library keeps only a weak reference to a
 * response handler once its request has run, so a handler that nothing else holds could be
 * collected before its answer is delivered; this client holds each one until its finish message
 * has been handled on the main thread. The portal answers 203 when it refuses the token, and the
 * library counts every status below 300 as success, so that one is sent on as a failure, by the
 * synchronous client of the *Sync calls too. The library hands its one HttpContext to every
 * request, and httpclient keeps each request's connection in it, so two overlapping requests could
 * read each other's (released) connection; each request gets a context of its own over the shared
 * one, which still gives it the client's cookie store.
 */
class RetainingHttpClient extends AsyncHttpClient {
	/**
	 * Synchronized because handlers are added on the calling thread and removed on the main
	 * thread.
	 */
	private static final Set<ResponseHandlerInterface> RUNNING = Collections
			.synchronizedSet(new HashSet<ResponseHandlerInterface>());

	@Override
	protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext,
			HttpUriRequest uriRequest, String contentType, final ResponseHandlerInterface responseHandler,
			Context context) {
		// Added before the library sees the request, so the handler is held before anything could
		// drop it.
		RUNNING.add(responseHandler);
		// Each request gets its own child context: connection attributes stay per request, and
		// lookups fall through to the shared parent, cookie store included.
		return super.sendRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType,
				held(responseHandler), context);
	}

	/** The client of FieldClient's *Sync calls, which answer on the calling thread, 203 as failure. */
	static class Sync extends SyncHttpClient {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			return super.sendRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType,
					held(responseHandler), context);
		}
	}

	/** The handler as the library sees it: a 203 goes on as a failure; once finished, it is let go. */
	private static ResponseHandlerInterface held(final ResponseHandlerInterface responseHandler) {
		return (ResponseHandlerInterface) Proxy.newProxyInstance(
				ResponseHandlerInterface.class.getClassLoader(), new Class<?>[] { ResponseHandlerInterface.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						try {
							// Checked before forwarding, so a 203 never reaches the handler's
							// success path; args[0] is the response.
							if (method.getName().equals("sendResponseMessage")
									&& ((HttpResponse) args[0]).getStatusLine().getStatusCode() == 203) {
								HttpResponse response = (HttpResponse) args[0];
								responseHandler.sendFailureMessage(203, response.getAllHeaders(),
										EntityUtils.toByteArray(response.getEntity()),
										new HttpResponseException(203, response.getStatusLine().getReasonPhrase()));
								// sendResponseMessage returns void, so null is the only return
								// value the library expects.
								return null;
							}
							return method.invoke(responseHandler, args);
						} catch (InvocationTargetException e) {
							// Unwraps the reflection wrapper, so the library sees the handler's
							// own exception, such as an IOException from reading the body.
							throw e.getCause();
						} finally {
							// In finally, so a finish call that throws still releases the handler.
							if (method.getName().equals("sendFinishMessage")) {
								// Posted after the library has queued the finish message on the
								// main looper, so the removal runs only after that message is
								// handled.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										RUNNING.remove(responseHandler);
									}
								});
							}
						}
					}
				});
	}
}
