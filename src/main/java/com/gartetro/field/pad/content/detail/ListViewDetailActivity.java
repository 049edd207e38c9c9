/*
 * Shows a to-do item's detail web page in a WebView, after logging in to the portal through a
 * second, off-screen WebView. onCreate reads the item from the intent, sets the title and wires
 * the title-bar buttons. It then installs a WebViewClient that turns marker URLs into results or
 * exits, creates the loading dialog and calls loadDetailPage. simulateLogin posts the stored name
 * and password, and the item's URL loads in the visible WebView only when the login page finishes
 * on a URL containing "mbmain". Both WebViews' callbacks share the progress dialog field, so it
 * must exist before the first load starts.
 */
package com.gartetro.field.pad.content.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.galdatec.fieldandroid.model.BacklogItem;
import com.galdatec.fieldandroid.model.ListViewItem;
import com.demo.util.CaptureUtil;

import org.apache.http.util.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 代办列表详细
 * 展示回调函数
 */
public class ListViewDetailActivity extends BaseActivity implements View.OnClickListener, SimulateLoginAsyncTask.SimulateLoginListener {
	private static final String TAG = "ListViewDetailActivity";
	private WebView webView;
	private ProgressDialog progressBar;
	ListViewItem item;

	/**
	 * Starts this screen with the item stored under the "backlog_uri" extra, the same key onCreate
	 * reads back.
	 */
	public static void toListViewDetailActivity(Context context, BacklogItem item){
		Intent intent = new Intent(context, ListViewDetailActivity.class);
		intent.putExtra("backlog_uri", item);
		context.startActivity(intent);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backlog_detail);
		Log.d(TAG, "onCreate()");
		item = (ListViewItem)getIntent().getSerializableExtra("backlog_uri");
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(item.getDocumentTitle().trim());
		initView();
		webView = (WebView) findViewById(R.id.backlog_detail_webview);
		ToolMethod.webViewSetting(webView, this);
		// Routes every navigation: attachments are downloaded, marker URLs end the screen, and all
		// other URLs load here behind the progress dialog.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = true;
				String viewUrl = url;
				// A URL counts as an attachment if ToolMethod says so or if it carries
				// "isAttachment=1". The download runs on its own thread, and returning true keeps
				// the WebView from navigating.
				if(ToolMethod.isAttachment(ListViewDetailActivity.this, url) || viewUrl.contains("isAttachment=1")){
					new DownloadThread(ListViewDetailActivity.this, viewUrl).start();
				}else{
					Log.d(TAG, url);
					// Matching ignores case. A URL containing "succeed", or ending in "__agree__"
					// or "__reject__", sets RESULT_OK with the launching intent and then closes
					// the screen.
					if(url.toLowerCase().contains("succeed")){
						Intent intent = getIntent();
						setResult(Activity.RESULT_OK, intent);
						finish();
					}else if(viewUrl != null && viewUrl.toLowerCase().endsWith("__agree__")){
						Intent intent = getIntent();
						setResult(Activity.RESULT_OK, intent);
						finish();
					}else if(viewUrl != null && viewUrl.toLowerCase().endsWith("__reject__")){
						Intent intent = getIntent();
						setResult(Activity.RESULT_OK, intent);
						finish();
					}else if(viewUrl != null && viewUrl.toLowerCase().endsWith("__back__")){
						finish();
					}else if(url.toLowerCase().contains("tasklist.jsp") || url.toLowerCase().contains("entrytype=")) {
						finish();
					}else{
						// Any other URL shows the loading dialog again, and onPageFinished
						// dismisses it.
						progressBar.show();
						view.loadUrl(viewUrl);
						result = false;
					}
				}
				return result;
			}
	        @Override  
			public void onPageFinished(WebView view, String url) {
	            // Dismisses only when showing, because pages can also finish after the dialog has
	            // already been closed.
	            if(progressBar.isShowing()){
	            	progressBar.dismiss();
	            }
	            super.onPageFinished(view, url); 
	        }
		});
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,	String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});
		// Created before loadDetailPage runs, because the page callbacks and the login callback
		// both use this dialog.
		progressBar = DialogUtil.createProgressDialog(this);
		progressBar.setMessage(getString(R.string.webview_loading));
		progressBar.setCanceledOnTouchOutside(false);
		progressBar.setCancelable(true);
		progressBar.show();
		// Consumes the back key while the dialog is up. Back then runs the activity's
		// onBackPressed, which pops a fragment or leaves the screen, instead of only closing the
		// dialog.
		progressBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					onBackPressed();
					result = true;
				}
				return result;
			}
		});
		loadDetailPage();
	}
	
	private void loadDetailPage(){
		final String name = PreferencesUtil.getString(ListViewDetailActivity.this, "name", null);
		final String password = PreferencesUtil.getString(ListViewDetailActivity.this, "password", null);
		if(!ToolMethod.notSimulateLogin(item.getNodeId())){
			PreferencesUtil.getBoolean(ListViewDetailActivity.this, name+password, false);
		}
		boolean simulateLogin = false;
		if(simulateLogin){
			webView.loadUrl(item.getUrl());
		}else{
			// simulateLogin loads the item's URL itself, from its page-finished callback, once the
			// login has succeeded.
			simulateLogin(name, password);
		}
	}
	
	/**
	 * Builds a form body with the placeholders replaced by the GBK-encoded name and password; for
	 * example, a name "li ming" becomes "li+ming". The body is posted as GBK bytes from a WebView
	 * that is never added to the layout.
	 */
	private void simulateLogin(final String name, final String password){
		final String postData = "targeturl=mobilePhone%2Fmbmain.jsp&backurl=login.jsp%3Floginflag%3Dfalse&username=USERNAME_PLACEHOLDER&password=PASSWORD_PLACEHOLDER&submit.x=56&submit.y=20"
				.replace("USERNAME_PLACEHOLDER", encodeFormValue(name)).replace("PASSWORD_PLACEHOLDER", encodeFormValue(password));
		WebView webview = new WebView(ListViewDetailActivity.this);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
		        super.onPageFinished(view, url);
		        // A finished URL containing "mbmain" counts as a successful login: the
		        // name+password flag is stored and the item's URL loads in the visible WebView.
		        // Any other finished URL counts as failure: the dialog closes and a toast is
		        // shown.
		        if(url.indexOf("mbmain") > -1){  
		        	PreferencesUtil.setBoolean(ListViewDetailActivity.this, name+password, true);
		        	webView.loadUrl(item.getUrl());
		        }else{
		        	progressBar.dismiss();
		        	Toast.makeText(ListViewDetailActivity.this, getString(R.string.loading_failed), Toast.LENGTH_SHORT).show();
		        }
		    }
		});
		webview.postUrl("https://mobile-portal.example/Mb_Oblogin_validate.jsp", EncodingUtils.getBytes(postData, "GBK"));
	}

	/**
	 * URL-encodes one form value in GBK. The checked UnsupportedEncodingException is rethrown
	 * unchecked, so callers need no try block.
	 */
	private static String encodeFormValue(String value){
		try {
			return URLEncoder.encode(value, "GBK");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Used by both login-listener callbacks. For URLs containing "kmreviewmain.do" (ignoring
	 * case), it adds a fully transparent button as a child of the WebView, and clicking that
	 * button finishes the activity.
	 */
	private void loadUrl(WebView webView, String url){
		webView.loadUrl(url);
		if(url.toLowerCase().contains("kmreviewmain.do")){
			Button btn = new Button(this);
			btn.setAlpha(0.00f);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			webView.addView(btn);
		}
	}

	/**
	 * Hooks the title bar's back, home and refresh icons to onClick; the refresh icon is hidden on
	 * this screen.
	 */
	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);
		findViewById(R.id.iv_refresh).setOnClickListener(this);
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
			TextView title = (TextView) findViewById(R.id.title);
			CaptureEditFragment.launcherCaptureEditFragment(ListViewDetailActivity.this, title.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * Pops a fragment from the back stack first. Only when none remain does the activity handle
	 * back, and the loading dialog is then dismissed so it does not outlive the screen.
	 */
	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack();
		} else { 
			super.onBackPressed();
			if (progressBar != null) {
				progressBar.dismiss();
			}
		}
	}
	
	@Override
	public Bitmap getCapture() {
		// Turning the drawing cache off and on again drops any cached bitmap, so the capture shows
		// what is on screen now.
		View screen_view = findViewById(R.id.framelayout);
		screen_view.setDrawingCacheEnabled(false);
		screen_view.setDrawingCacheEnabled(true);
		return CaptureUtil.captureViewVisibleSize(screen_view);
	}

	/**
	 * Success and failure do the same thing: for action "loadUrl" the given URL goes through
	 * loadUrl, and other actions are ignored.
	 */
	@Override
	public void onSimulateLoginSuccess(String action, String actionUrl) {
		if("loadUrl".equals(action)){
			loadUrl(webView, actionUrl);
		}
	}

	@Override
	public void onSimulateLoginFailure(String action, String actionUrl) {
		if("loadUrl".equals(action)){
			loadUrl(webView, actionUrl);
		}
	}

}
