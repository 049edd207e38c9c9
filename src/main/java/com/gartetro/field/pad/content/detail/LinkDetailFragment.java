/*
 * Shows a bookmark's URL in a WebView and keeps a thumbnail of it at the path
 * LinkListPadFragment.getImagePath derives from the bookmark's URL and id. mRefresh is true from
 * page start to page finish and is reported by isRefresh. A thumbnail is saved through
 * WebViewImageSaveTask when the bookmark's own page finishes. Another is saved on back press when
 * there is no history left, storing the top third of the visible capture only if no file exists
 * yet.
 */
package com.gartetro.field.pad.content.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.content.LinkListPadFragment;
import com.gartetro.field.pad.content.RootFragment;
import com.gartetro.field.pad.task.WebViewImageSaveTask;
import com.gartetro.field.pad.tool.ToolMethod;
import com.galdatec.fieldandroid.model.BookmarkItem;
import com.demo.util.CaptureUtil;
import com.demo.util.SDCardUtil;

import java.io.File;

public class LinkDetailFragment extends RootFragment {
	private static final String TAG = "LinkFragment";
	private WebView mWebView;
	private BookmarkItem mBookmarkItem;
	protected boolean mRefresh;
	private WebViewImageSaveTask task;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public static LinkDetailFragment getInstance(Bundle bundle) {
		LinkDetailFragment linkFragment = new LinkDetailFragment();
		linkFragment.setArguments(bundle);
		return linkFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must hold a BookmarkItem under "Item"; getInstance is the method that sets
		// them.
		mBookmarkItem = (BookmarkItem) getArguments().getSerializable("Item");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.link_fragment, container, false);
		mWebView = (WebView) view.findViewById(R.id.webview);
		ToolMethod.webViewSetting(mWebView, getActivity());

		// Downloads are not handled in the app: the URL is handed to whatever activity takes
		// ACTION_VIEW, and failures such as no matching activity are only printed.
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// 接受下载路径
				// 开启系统下载
				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					LinkDetailFragment.this.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				mRefresh = true;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(TAG, "onPageFinished");
				super.onPageFinished(view, url);
				// The fragment may be detached by the time a load finishes, and getView and
				// getActivity are used below, so the work runs only while isAlive holds.
				if (isAlive()) {
					mRefresh = false;
					getView().findViewById(R.id.progressbar).setVisibility(
							View.GONE);
					mWebView.setVisibility(View.VISIBLE);

					// Image paths derived from the finished URL plus id and from the bookmark URL
					// plus id are compared. A thumbnail is therefore saved only for the bookmark's
					// own page, not for pages reached from it.
					if (ToolMethod.getImagePathByUrl(url
							+ mBookmarkItem.getId()).equals(
							ToolMethod.getImagePathByUrl(mBookmarkItem
									.getUrl() + mBookmarkItem.getId()))) {
						String image_url = LinkListPadFragment.getImagePath(
								mBookmarkItem.getUrl(), mBookmarkItem.getId());
						task = new WebViewImageSaveTask(getActivity(),
								mWebView, image_url);
						task.run();
					}
				}
			}
		});
		mWebView.loadUrl(mBookmarkItem.getUrl());

		return view;
	}

	private void toast(String text) {
		if (isAlive()) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returning true tells LinkDetailActivity to close; false means the WebView only went back
		// a page.
		boolean isBackPress = true;
		if (isAlive()) {
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
				isBackPress = false;
			} else {
				Picture picture = mWebView.capturePicture();
				if (picture != null && picture.getWidth() > 0
						&& picture.getHeight() > 0) {
					Bitmap bmp = CaptureUtil.captureWebViewVisibleSize(mWebView);
					// Keeps the top third of the capture; for a 900-pixel-high capture, (int) (900
					// * (100 / 300f)) gives 300 rows.
					Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0,
							bmp.getWidth(), (int) (bmp.getHeight() * (100 / 300f)));
					String image_path = LinkListPadFragment.getImagePath(
							mBookmarkItem.getUrl(), mBookmarkItem.getId());
					File file = new File(image_path);
					// An existing thumbnail is never overwritten, and nothing is written when
					// external storage is not writable.
					if (!file.exists()) {
						if (bitmap != null) {
							boolean b = SDCardUtil.isExternalStorageWritable();
							if (b)
								SDCardUtil.storeBitmapToSDCard(bitmap,
										image_path);
						}
					}
				}
			}
		}
		return isBackPress;
	}

	@Override
	public void onRefreshPressed() {
		if (isAlive()) {
			mWebView.reload();
		}
	}

	@Override
	public boolean isRefresh() {
		return mRefresh;
	}
}
