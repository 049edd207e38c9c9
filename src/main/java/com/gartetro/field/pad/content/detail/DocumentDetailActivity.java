/*
 * Shows one OA document passed in the launching intent as a DocumentItem. It first posts the
 * stored credentials to a login page in a hidden WebView. Only when that page finishes on a URL
 * containing "mbmain" does it load the document's URL into the visible WebView. The visible
 * WebView's client decides per link whether to download an attachment, finish the activity (with
 * RESULT_OK when the URL contains "succeed"), or keep browsing. The shared progress dialog is
 * created after the clients are set but before loadDetailPage starts any load, so the callbacks
 * that show or dismiss it find it non-null.
 */
package com.gartetro.field.pad.content.detail;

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
import com.galdatec.fieldandroid.model.DocumentItem;
import com.demo.util.CaptureUtil;

import org.apache.http.util.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * OA文档详情
 */
public class DocumentDetailActivity extends BaseActivity implements
		View.OnClickListener, SimulateLoginAsyncTask.SimulateLoginListener {

	private static final String TAG = "DocumentDetailActivity";
	private ProgressDialog progressBar;
	private WebView webView;

	/**
	 * onCreate reads the item back with getSerializableExtra under the same "document_uri" key.
	 */
	public static void toDocumentDetailActivity(Context context, DocumentItem item) {
		Intent intent = new Intent(context, DocumentDetailActivity.class);
		intent.putExtra("document_uri", item);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_detail);
		Log.d(TAG, "onCreate()");

		// The extra must be present, because the calls below use the item without a null check.
		item = (DocumentItem) getIntent().getSerializableExtra("document_uri");
		item.getUrl();
		final TextView title = (TextView) findViewById(R.id.title);
		title.setText(item.getDocumentTitle().trim());
		initView();
		webView = (WebView) findViewById(R.id.document_detail_webview);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setBuiltInZoomControls(true);
		// Appends " AndroidPhone" to the platform's default user agent, so every request from this
		// WebView carries that marker.
		String data = webView.getSettings().getUserAgentString();
		data += " AndroidPhone";
		webView.getSettings().setUserAgentString(data);

		webView.getSettings().setUseWideViewPort(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 隐藏原生的缩放控件
			webView.getSettings().setDisplayZoomControls(false);
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String viewURL = url;
				// Attachment links are passed to a DownloadThread, and the method falls through to
				// return true, so the WebView itself does not navigate.
				if (ToolMethod.isAttachment(DocumentDetailActivity.this, url)) {
					new DownloadThread(DocumentDetailActivity.this, viewURL)
							.start();
				} else {
					// The check is case-insensitive, so a URL with "Succeed" also ends the
					// activity, returning the launching intent with RESULT_OK.
					if (url.toLowerCase().contains("succeed")) {
						Intent intent = DocumentDetailActivity.this.getIntent();
						setResult(RESULT_OK, intent);
						finish();
						return true;
					} else {
						// A URL containing any doc_return_array entry closes the activity without
						// setting a result; unlike the checks around it, this match is
						// case-sensitive.
						String[] array = getResources().getStringArray(
								R.array.doc_return_array);
						for (String url_string : array) {
							if (viewURL.contains(url_string)) {
								finish();
								return true;
							}
						}

						if (url.toLowerCase().contains("tasklist.jsp")) {
							finish();
							return true;
						}

						// For ordinary links the dialog is shown again before the explicit load,
						// and onPageFinished dismisses it.
						progressBar.show();
						view.loadUrl(viewURL);
						return false;
					}
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The dialog may already be gone, for example dismissed by onBackPressed, so it is
				// dismissed only while showing.
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
				super.onPageFinished(view, url);
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			// JavaScript alert，confirm，prompt

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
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
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}

		});
		progressBar = DialogUtil.createProgressDialog(this);
		progressBar.setMessage(this.getString(R.string.webview_loading));
		progressBar.setCanceledOnTouchOutside(false);
		progressBar.setCancelable(true);
		progressBar.show();
		// The BACK key on the dialog is routed to onBackPressed, so it pops a fragment or closes
		// the activity rather than only cancelling the dialog.
		progressBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					onBackPressed();
					return true;
				}
				return false;
			}
		});
		loadDetailPage();
	}

	DocumentItem item;

	private void loadDetailPage() {
		final String name = PreferencesUtil.getString(this, "name",
				null);
		String password = PreferencesUtil.getString(this, "password",
				null);
		// The flag key is the name concatenated with the password, the same key simulateLogin sets
		// to true after a successful login.
		PreferencesUtil.getBoolean(this, name + password, false);
		// the stored login flag is ignored; the login is always simulated
		boolean isLogin = false;
		if (isLogin) {
			webView.loadUrl(item.getUrl());
		} else {
			simulateLogin(name, password);
		}
	}

	private void simulateLogin(final String name, final String password) {
		String url_formate = "https://login.example/Mb_Oblogin_validate.jsp";
		// Each credential is percent-encoded as GBK before it replaces its placeholder, and the
		// whole body is then turned into GBK bytes for postUrl; a space in a password, for
		// example, becomes "+".
		final String post_data = "targeturl=mobilePhone%2Fmbmain.jsp&backurl=login.jsp%3Floginflag%3Dfalse&username=USERNAME&password=PASSWORD&submit.x=56&submit.y=20"
				.replace("USERNAME", encodeFormValue(name)).replace("PASSWORD", encodeFormValue(password));
		// 模拟登陆
		WebView loginWebView = new WebView(this);
		// 初始化
		loginWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Only a finished page whose URL contains "mbmain" counts as a successful login;
				// any other finished URL dismisses the dialog and shows loading_failed.
				if (url.indexOf("mbmain") > -1) {
					PreferencesUtil.setBoolean(DocumentDetailActivity.this, name + password, true);
					webView.loadUrl(item.getUrl());
				} else {
					progressBar.dismiss();
					Toast.makeText(DocumentDetailActivity.this,
							getString(R.string.loading_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 使用post方式请求
		loginWebView.postUrl(url_formate,
				EncodingUtils.getBytes(post_data, "GBK"));
	}

	/**
	 * The checked exception becomes an IllegalStateException, since a missing GBK charset cannot
	 * be handled here.
	 */
	private static String encodeFormValue(String value) {
		try {
			return URLEncoder.encode(value, "GBK");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Loads the URL and, for kmreviewmain.do pages, adds a fully transparent Button inside the
	 * WebView whose click finishes the activity. It is called only from the two
	 * SimulateLoginListener callbacks.
	 */
	private void loadUrl(WebView webView, String url) {
		webView.loadUrl(url);
		if (url.toLowerCase().contains("kmreviewmain.do")) {
			final Button btn = new Button(this);
			btn.setAlpha(0);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			webView.addView(btn);
		}
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);
		findViewById(R.id.iv_refresh).setOnClickListener(this);
		// The refresh icon is hidden but still wired to onClick, where it would open
		// CaptureEditFragment with the current title.
		findViewById(R.id.iv_refresh).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_home:
			ApplicationField.getApp().backToHome();
			break;
		case R.id.iv_refresh:
			CaptureEditFragment.launcherCaptureEditFragment(this,
					((TextView) this.findViewById(R.id.title)).getText()
							.toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		// Fragments on the back stack, such as one opened from onClick, are popped first. Only
		// with an empty stack does the activity close, and then the dialog is dismissed so it does
		// not outlive the activity.
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else {
			super.onBackPressed();
			if (progressBar != null) {
				progressBar.dismiss();
			}
		}
	}

	@Override
	public Bitmap getCapture() {
		View view = this.findViewById(R.id.framelayout);
		// Turning the drawing cache off and then on drops any stale cached image before the
		// visible area of framelayout is captured.
		view.setDrawingCacheEnabled(false);
		view.setDrawingCacheEnabled(true);
		return CaptureUtil.captureViewVisibleSize(view);
	}

	@Override
	public void onSimulateLoginSuccess(String action, String url) {
		// Success and failure are handled the same way: the URL is loaded only when the action is
		// "loadUrl".
		if ("loadUrl".equals(action)) {
			
			loadUrl(webView, url);
		}
		
	}

	@Override
	public void onSimulateLoginFailure(String action, String url) {
		if ("loadUrl".equals(action)) {
			loadUrl(webView, url);
		}
	}

}
