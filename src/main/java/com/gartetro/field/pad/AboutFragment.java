/*
 * Shows the About page as a fragment that temporarily takes over the host activity's title bar and
 * renders a bundled HTML page in a WebView. When the activity is created, it saves the current
 * centre title, shows "about" and the home icon, and on tablets shows a back link labelled with
 * the settings text. When the page finishes loading, the app's version string is pushed into the
 * page through a JavaScript call. On destroy, the saved title is restored and the home icon is
 * hidden again.
 */
package com.gartetro.field.pad;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gartetro.field.R;
import com.gartetro.field.pad.content.RootFragment;
import com.gartetro.field.pad.tool.ToolMethod;

public class AboutFragment extends RootFragment implements View.OnClickListener {
	
	
	WebView webView;
	private String pTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_about, container, false);
	}
	
	/**
	 * Undoes the title-bar changes made in onActivityCreated, so pTitle must have been captured
	 * there first.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		TextView center_title = (TextView) getActivity().findViewById(R.id.center_title);
		center_title.setText(pTitle);
		getActivity().findViewById(R.id.iv_home).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().findViewById(R.id.iv_home).setVisibility(View.VISIBLE);
		View view = getView();
		TextView center_title = (TextView) getActivity().findViewById(R.id.center_title);
		// The cast assumes the title holds a plain String; a styled CharSequence would throw
		// ClassCastException here.
		pTitle = (String) center_title.getText();
		center_title.setText(getString(R.string.about));
		if(ToolMethod.isTablet(getActivity())){
			TextView previous_text = (TextView) view.findViewById(R.id.previous_text);
			previous_text.setVisibility(View.VISIBLE);
			previous_text.setText(getString(R.string.setting));
			view.findViewById(R.id.previous).setOnClickListener(this);
		}
		
		webView = (WebView) view.findViewById(R.id.webview);
		WebSettings wSet = webView.getSettings();
		wSet.setJavaScriptEnabled(true); // 使WebView知道JavaScript
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			wSet.setDisplayZoomControls(false);
		}

		webView.setWebViewClient(new WebViewClient() { // 使网页不调用系统浏览器
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every page load and calls initVersion, which the loaded page is
				// expected to define; JavaScript was enabled above so this call can run.
				webView.loadUrl("javascript:initVersion('"+getVersion()+"')");
			}
		});
		webView.loadUrl("file:///android_asset/index.html");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.previous:
			getFragmentManager().popBackStack();
			break;
		}
	}

	/**
	 * Builds the label from the package's versionName; if the lookup fails, the exception is
	 * printed and an empty string is returned, so the page then receives ''.
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(),0);
			version = "领域移动门户 Android客户端 " + info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
}
