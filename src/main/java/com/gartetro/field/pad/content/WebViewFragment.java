/*
 * Shows a module's web page. onCreate reads the ModuleModel from the arguments, and onCreateView
 * configures the WebView. onActivityCreated sets the title from the module's localized name, then
 * asks FieldClient.getWebView for a page URL using the module id and root node id, and loads the
 * URL that comes back. setLoadingState and setLoadingFinishState switch between the loading
 * overlay, the empty view and the WebView. A URL ending in "__back__" acts as a back step in the
 * web history, and the back key also steps back through that history before falling through.
 */
package com.gartetro.field.pad.content;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.tool.PreferencesUtil;
import com.gartetro.field.pad.tool.ToolMethod;
import com.galdatec.fieldandroid.model.ModuleModel;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.demo.util.NetworkUtil;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

public class WebViewFragment extends RootFragment {
	private static final String TAG = "WebViewFragment";
	private ModuleModel mModuleModel;
	private String mModuleId;
	private WebView mWebView;
	private FieldClient mClient;
	/**
	 * Set by resetTitle and passed to the host activity as its displayed title.
	 */
	public String title;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The client is fetched on attach so it exists before onActivityCreated sends the request.
		mClient = FieldClient.getInstance(getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold a ModuleModel under "ModuleModel". Its id is kept as the
		// moduleId request parameter.
		mModuleModel = (ModuleModel) getArguments().getSerializable("ModuleModel");
		mModuleId = mModuleModel.getId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webview_fragment, container, false);
		view.setOnTouchListener(this);
		mWebView = (WebView) view.findViewById(R.id.webview);
		ToolMethod.webViewSetting(mWebView, getActivity());
		WebSettings settings = mWebView.getSettings();
		// 1024*1024*10 is 10,485,760 bytes.
		settings.setAppCacheMaxSize(1024*1024*10);// 设置缓冲大小为10M
		// getDir with mode 0 (MODE_PRIVATE) returns an app-private directory, creating it if
		// needed. Here those directories hold the app cache and the web database.
		String appCachePath = this.getActivity().getDir("cache", 0).getPath();
		settings.setAppCachePath(appCachePath);
		String dbPath = this.getActivity().getDir("database", 0).getPath();
		settings.setDatabasePath(dbPath);
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setSaveFormData(true);
		settings.setSavePassword(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				// The match ignores case. On a "__back__" URL the view steps back only if history
				// exists, and returning true keeps the WebView from loading that URL. Any other
				// URL is loaded into the same view.
				if (url != null && url.toLowerCase().endsWith("__back__")) {
					if (mWebView.canGoBack()) {
						mWebView.goBack();
					}
					ret = true;
				} else {
					view.loadUrl(url);
				}
				return ret;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				String viewUrl = url;
				Log.d("onPageStarted", viewUrl);
				// This repeats the "__back__" check for pages that start loading without passing
				// through shouldOverrideUrlLoading, such as URLs loaded directly with loadUrl.
				if (viewUrl != null && viewUrl.toLowerCase().endsWith("__back__")) {
					if (mWebView.canGoBack()) {
						mWebView.goBack();
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(TAG, "onPageFinished");
				super.onPageFinished(view, url);
				// isAlive() guards every callback that touches the view, because page loads and
				// network replies can arrive after the view is gone.
				if (isAlive()) {
					// false marks success: the overlay is hidden and the WebView is shown.
					setLoadingFinishState(false);
				}
			}
		});
		// Each override only defers to super, but installing a WebChromeClient at all is what lets
		// the WebView show JavaScript alert, confirm and prompt dialogs.
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// resetTitle runs here because it casts getActivity() to TabModuleActivity, which needs
		// the host activity to exist.
		resetTitle();
		initData(mModuleModel.getRootId());
	}

	private void initData(String rootId) {
		getDocumentByNodeId(mModuleId);
	}

	private void getDocumentByNodeId(String moduleId) {
		// Called from onActivityCreated, after onCreateView, so getView() and mWebView are already
		// set when the loading state is shown.
		setLoadingState();
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			RequestParams params = new RequestParams();
			params.put("moduleId", moduleId);
			params.put("nodeId", mModuleModel.getRootId());
			mClient.getWebView(params, new FieldClientCallBack(getActivity()) {
				@Override
				public void fieldClientSuccess(Object result) {
					if (isAlive()) {
						Log.d(TAG, "fieldClientSuccess");
						// The result's toString() is used directly as the page URL.
						mWebView.loadUrl(result.toString());
					}
				}

				@Override
				public void fieldClientFailed(Object result) {
					Log.d(TAG, "fieldClientFailed");
					if (isAlive()) {
						Toast.makeText(getActivity(), R.string.backlog_failed_getdata,0).show();
						setLoadingFinishState(true);
					}
				}
			});
		} else {
			// Offline, the toast and empty state appear after 500 ms, posted to the current
			// thread's looper. The loading view stays visible until then.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isAlive()) {
						Log.d(TAG, "postDelayed");
						Toast.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
						setLoadingFinishState(true);
					}
				};
			}, 500);
		}
	}

	private void setLoadingState() {
		// rl and loading are shown while empty and the WebView are hidden.
		getView().findViewById(R.id.rl).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.empty).setVisibility(View.GONE);
		getView().findViewById(R.id.loading).setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.GONE);
	}

	private void setLoadingFinishState(boolean isError) {
		getView().findViewById(R.id.rl).setVisibility(View.GONE);
		// rl is hidden in both branches. An error shows the empty view, while success shows the
		// WebView.
		if (isError) {
			getView().findViewById(R.id.empty).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.loading).setVisibility(View.GONE);
			mWebView.setVisibility(View.GONE);
		} else {
			getView().findViewById(R.id.rl).setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onBackPressed() {
		if (isAlive()) {
			// Web history is consumed first, and false means the back press was used up. true lets
			// the caller handle it once there is no history left or the fragment is not alive.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isRefresh() {
		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {		
		return true;
	}
	
	/**
	 * 重置title
	 */
	@Override
	public void resetTitle() {
		// The language comes from the "language_key" preference and defaults to the device
		// language. A stored "zh" is mapped to "zh-ch" before the module's name is looked up,
		// while a value such as "en" passes through unchanged.
		String language = (String) PreferencesUtil.getString(getActivity(), "language_key", Locale.getDefault().getLanguage());
		ModuleModel mModuleModel = this.mModuleModel;
		if (language.equals("zh")) {
			language = "zh-ch";
		}
		title = mModuleModel.getName(language);
		// The host must be a TabModuleActivity, or this cast throws.
		TabModuleActivity activity = (TabModuleActivity) getActivity();
		activity.reSetTitle(title);
	}
}
