/*
 * Shows a backlog item's detail page in a WebView, either loading its URL directly or first
 * signing in through a second, off-screen WebView that posts the stored name and password to a
 * login page. The item arrives as a serialized extra set by toBacklogDetailActivity. The main
 * view's client intercepts navigation: attachments go to a download thread, certain marker URLs
 * close the activity, and anything else loads in place. One progress dialog is shared by all
 * paths. It is shown at start and on each in-page navigation, and dismissed when a page finishes,
 * when login fails or on back. The toolbar's refresh button, kept invisible, opens
 * CaptureEditFragment over a screenshot from getCapture.
 */
package com.gartetro.field.pad.content.detail;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.ApplicationField;
import com.gartetro.field.pad.BaseActivity;
import com.gartetro.field.pad.task.DownloadThread;
import com.gartetro.field.pad.tool.DialogUtil;
import com.gartetro.field.pad.tool.PreferencesUtil;
import com.gartetro.field.pad.tool.ToolMethod;
import com.galdatec.fieldandroid.model.BacklogItem;
import com.demo.util.CaptureUtil;

import org.apache.http.util.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BacklogDetailActivity extends BaseActivity implements
		View.OnClickListener, SimulateLoginAsyncTask.SimulateLoginListener {
	final private static String TAG = "BacklogDetailActivity";
	private WebView webView;
	private ProgressDialog progressBar;

	/**
	 * Set once in onCreate from the intent extra; both the title and the URL to load come from it.
	 */
	BacklogItem item;


	/**
	 * The item goes in under the same "backlog_uri" key that onCreate reads back.
	 */
	public static void toBacklogDetailActivity(Context context, BacklogItem item) {
		Intent intent = new Intent(context, BacklogDetailActivity.class);
		intent.putExtra("backlog_uri", item);
		context.startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backlog_detail);
		Log.d(TAG, "onCreate()");
		
		// The extra must be present: a missing item fails on the next line when the title is read.
		item = (BacklogItem) getIntent().getSerializableExtra("backlog_uri");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(item.getBacklogTitle().trim());
		initView();
		webView = (WebView) findViewById(R.id.backlog_detail_webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setAppCacheMaxSize(1024 * 1024 * 10); // 设置缓冲大小
		String appCachePath = getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setDatabasePath(getDir("database", Context.MODE_PRIVATE)
				.getPath());
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);

		webSettings.setDomStorageEnabled(true);
		
		webSettings.setDatabaseEnabled(true);
		webSettings.setSaveFormData(true);
		webSettings.setSavePassword(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//应用可以打开窗口

		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// The suffix lets the served pages tell that they are running inside this app.
		webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " AndroidPhone");
		// 让WebView的加载的网页自适应手机屏幕
		webView.getSettings().setUseWideViewPort(true);
		// setDisplayZoomControls exists only from Honeycomb, so older devices keep the default
		// on-screen zoom buttons.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.getSettings().setDisplayZoomControls(false);
		}
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView not to load the URL itself. Only the final
				// branch clears it, after starting the load on this view.
				boolean rs = true;
				String viewUrl = url;
				Log.d(TAG, "shouldOverrideUrlLoading--viewUrl=" + viewUrl);
				// The attachment test comes first, so an attachment URL that also contains a
				// marker such as "succeed" is downloaded and does not close the screen.
				if (ToolMethod.isAttachment(BacklogDetailActivity.this, url)
						|| viewUrl.contains("isAttachment=1")) {
					new DownloadThread(BacklogDetailActivity.this, viewUrl)
							.start();
				} else {
					// A URL containing "succeed", or ending in "__agree__" or "__reject__", closes
					// the screen with RESULT_OK. "__back__" and "tasklist.jsp" close it without
					// setting a result.
					if (url.toLowerCase().contains("succeed")) {
						Intent intent = getIntent();
			            setResult(RESULT_OK, intent);
						finish();
					} else if (viewUrl != null
							&& viewUrl.toLowerCase().endsWith("__agree__")) {
						// 同意
						Intent intent = getIntent();
			            setResult(RESULT_OK, intent);
						finish();
					} else if (viewUrl != null
							&& viewUrl.toLowerCase().endsWith("__reject__")) {
						// 拒绝
						Intent intent = getIntent();
			            setResult(RESULT_OK, intent);
						finish();
					} else if (viewUrl != null
							&& viewUrl.toLowerCase().endsWith("__back__")) {
						finish();
					} else if (url.toLowerCase().contains("tasklist.jsp")) {
						finish();
					} else {
						// Any other link stays in this WebView; onPageFinished hides the progress
						// dialog again.
						progressBar.show();
						view.loadUrl(viewUrl);
						rs = false;
					}
				}
				return rs;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				String finishurl = url;
				Log.d(TAG, "onPageFinished--url=" + finishurl);

				if (progressBar.isShowing())
					progressBar.dismiss();
				super.onPageFinished(view, url);
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, JsResult result) {

				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {

				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {

				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});

		// Created after the clients are attached but before loadDetailPage, because the page and
		// login callbacks that dismiss it can only fire once a load has started.
		progressBar = DialogUtil.createProgressDialog(BacklogDetailActivity.this);

		progressBar.setMessage(getString(R.string.webview_loading));
		progressBar.setCanceledOnTouchOutside(false);
		progressBar.setCancelable(true);
		progressBar.show();

		progressBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Key code 4 is Android's back key. It is routed to onBackPressed so that back,
				// while the dialog is up, also leaves the screen or pops a fragment.
				if (keyCode == 4) {
					onBackPressed();
					return true;
				}
				return false;
			}
		});
		
		loadDetailPage();
	}

	/**
	 * URLs that carry "shouldLogin=false" load directly. All others go through simulateLogin
	 * first, and the item URL is loaded only after a successful login.
	 */
	private void loadDetailPage() {
		final String name = PreferencesUtil.getString(BacklogDetailActivity.this,
				"name", null);
		final String password = PreferencesUtil.getString(BacklogDetailActivity.this,
				"password", null);
		PreferencesUtil
				.getBoolean(BacklogDetailActivity.this, name + password, false);

		Log.d(TAG, "url=" + item.getUrl());
		if (item.getUrl().contains("shouldLogin=false")) {
			Log.d(TAG, "shouldLogin=false");
			webView.loadUrl(item.getUrl());
		} else {
			simulateLogin(name, password);
		}
	}

	
	/**
	 * The form body is URL-encoded by hand and posted as UTF-8 bytes. The login WebView is never
	 * attached to the layout; it only drives the sign-in request.
	 */
	private void simulateLogin(final String name, final String password) {
		Log.d(TAG, "simulateLogin");
		String postDataStr = "targeturl=mobilePhone%2Fmbmain.jsp&backurl=login.jsp%3Floginflag%3Dfalse&username="
				+ encodeFormValue(name) + "&password=" + encodeFormValue(password)
				+ "&submit.x=56&submit.y=20";
		WebView loginWebView = new WebView(BacklogDetailActivity.this);

		loginWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "shouldOverrideUrlLoading url=" + url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.d(TAG, "onPageStarted url=" + url);
				
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d(TAG, "onPageFinished url=" + url);

				// Reaching a page whose URL contains "mbmain" counts as a successful login. A flag
				// is then stored under the key name + password, and the real item URL is loaded in
				// the visible WebView.
				if (url.indexOf("mbmain") > -1) {
					PreferencesUtil.setBoolean(BacklogDetailActivity.this, name
							+ password, true);
					webView.loadUrl(item.getUrl());
				} else {
					// Any other finished page means the login did not reach the main page, so the
					// spinner is closed and a failure toast is shown.
					progressBar.dismiss();
					Toast.makeText(BacklogDetailActivity.this, getString(R.string.loading_failed), Toast.LENGTH_SHORT).show();
				}

			}
		});

		loginWebView.postUrl("https://portal.example/Mb_Oblogin_validate.jsp",
				EncodingUtils.getBytes(postDataStr, "utf-8"));
	}

	private static String encodeFormValue(String value) {
		try {
			// UTF-8 is always supported, so the checked exception cannot occur in practice and is
			// rethrown unchecked.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reached only from the SimulateLoginListener callbacks. For "kmreviewmain.do" pages, a fully
	 * transparent button is laid over the WebView, and tapping it closes the activity.
	 */
	private void loadUrl(WebView webView, String url) {
		webView.loadUrl(url);
		if (url.toLowerCase().contains("kmreviewmain.do")) {
			Button goBack = new Button(this);
			goBack.setAlpha(0);
			goBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			webView.addView(goBack);
		}
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);
		findViewById(R.id.iv_refresh).setOnClickListener(this);
		// The refresh button stays wired to the screenshot editor but is hidden, so it cannot be
		// tapped unless made visible elsewhere.
		findViewById(R.id.iv_refresh).setVisibility(View.INVISIBLE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back: {
			onBackPressed();
			break;
		}
		case R.id.iv_home: {
			ApplicationField.getApp().backToHome();
			break;
		}
		case R.id.iv_refresh: {
			CaptureEditFragment.launcherCaptureEditFragment(BacklogDetailActivity.this,
					((TextView) findViewById(R.id.title)).getText().toString());
			break;
		}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		// A CaptureEditFragment added on top sits on the back stack, so back closes it before
		// leaving the activity.
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else {
			super.onBackPressed();
			if (progressBar != null)
				progressBar.dismiss();
		}
	}

	@Override
	public Bitmap getCapture() {
		// Captures the frame layout that holds the page, cropped to its visible size.
		View v = findViewById(R.id.framelayout);
		// 重置绘图缓存
		v.setDrawingCacheEnabled(false);
		// Turning the drawing cache off and on again drops any stale cache, so the capture shows
		// the current page.
		v.setDrawingCacheEnabled(true);
		return CaptureUtil.captureViewVisibleSize(v);
	}

	@Override
	public void onSimulateLoginSuccess(String action, String actionUrl) {
		// Success and failure are handled the same way: both load the given URL when the action is
		// "loadUrl".
		if ("loadUrl".equals(action)) {
			loadUrl(webView, actionUrl);
		}
	}

	@Override
	public void onSimulateLoginFailure(String action, String actionUrl) {
		if ("loadUrl".equals(action)) {
			loadUrl(webView, actionUrl);
		}
	}
}
