/*
 * Shows one MobileHomeDetail taken from the "Item" argument: onCreate reads it, and
 * onActivityCreated hides the progress bar and fullscreen view, reveals the scroll view, and fills
 * in the title, user, relative time, an optional Base64 picture and an HTML body. The HTML is
 * parsed in a PAsyncTask: doInBackground downloads each inline image from its URL, and
 * onPostExecute puts the text into the content view with clickable links. Back presses pop the
 * host's fragment back stack, and refresh does nothing.
 */
package com.gartetro.field.pad.content;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetro.field.R;
import com.gartetro.field.pad.task.PAsyncTask;
import com.gartetro.field.pad.tool.RelativeDateFormat;
import com.galdatec.fieldandroid.model.MobileHomeDetail;
import com.demo.util.BitmapUtil;

import java.net.URL;

public class FullScreenFragment extends RootFragment {
	private static final String TAG = "MobileHomeNotificationDetailFragment";// 在调试时方便辨认
	private MobileHomeDetail mMobileHomeDetail;

	public static FullScreenFragment getInstance(Bundle bundle) {
		FullScreenFragment fragment = new FullScreenFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// getArguments() is not checked for null here; if the "Item" entry is missing, the field
		// stays null and onActivityCreated leaves the layout as it was inflated.
		mMobileHomeDetail = (MobileHomeDetail) getArguments().getSerializable(
				"Item");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mMobileHomeDetail != null) {
			(getView().findViewById(R.id.progressbar)).setVisibility(View.GONE);
			(getView().findViewById(R.id.fullscreen))
					.setVisibility(View.GONE);
			(getView().findViewById(R.id.scrollview)).setVisibility(View.VISIBLE);

			TextView tv_summary = (TextView) getView().findViewById(
					R.id.summary);
			tv_summary.setText(mMobileHomeDetail.getTitle());

			TextView tv_user = (TextView) getView().findViewById(R.id.user);
			tv_user.setText(mMobileHomeDetail.getUpdateUserName());

			TextView tv_time = (TextView) getView().findViewById(R.id.time);
			tv_time.setText(RelativeDateFormat.format(getActivity(),
					mMobileHomeDetail.getUpdateDate()));

			ImageView image = (ImageView) getView().findViewById(R.id.image);
			if (mMobileHomeDetail.getPictureBase64() != null
					&& !"".equals(mMobileHomeDetail.getPictureBase64())) {
				// Catching Error as well as Exception means any throwable from the decode hides
				// the image instead of aborting the rest of onActivityCreated.
				try {
					image.setImageBitmap(BitmapUtil
							.getBitmapByBase64(mMobileHomeDetail
									.getPictureBase64()));
					image.setVisibility(View.VISIBLE);
				} catch (Error e) {
					e.printStackTrace();
					image.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
					image.setVisibility(View.GONE);
				}
			}else{
				image.setVisibility(View.GONE);
			}

			Log.d(TAG, mMobileHomeDetail.getContent());
			final TextView tv_content = (TextView) getView().findViewById(
					R.id.content);

			PAsyncTask task = new PAsyncTask(getActivity()) {

				@Override
				protected Object doInBackground(Object... params) {
					// Html calls the ImageGetter once for each img tag, passing its src; a src
					// that is not an absolute URL fails in the URL constructor, so that image gets
					// null.
					Spanned sp = Html.fromHtml(mMobileHomeDetail.getContent(),
							new Html.ImageGetter() {
								@Override
								public Drawable getDrawable(String source) {
									Drawable drawable = null;
									URL url;
									try {
										url = new URL(source);
										drawable = Drawable.createFromStream(
												url.openStream(), ""); // 获取网路图片
										// Bounds must match the intrinsic size or the image has
										// empty bounds; if createFromStream returned null, this
										// call throws and the catch below turns it into null.
										drawable.setBounds(
												0,
												0,
												drawable.getIntrinsicWidth(),
												drawable.getIntrinsicHeight());
									} catch (Exception e) {
										e.printStackTrace();
										drawable = null;
									}

									return drawable;

								}
							}, null);
					return sp;

				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);

					// The cast holds because doInBackground always returns the Spanned from
					// Html.fromHtml; LinkMovementMethod makes its links respond to taps.
					tv_content.setText((Spanned) result);
					tv_content.setMovementMethod(LinkMovementMethod
							.getInstance());
				}

			};
			task.run();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(
				R.layout.mobilehome_notification_detail_fragment, null);
		view.setOnTouchListener(this);
		return view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch on the root view, so touches do not reach views
		// lying beneath this fragment.
		return true;
	}
	/**
	 * 当按下返回键时，如果回退栈中有内容则弹出
	 */
	@Override
	public boolean onBackPressed() {
		// Uses the manager that holds this fragment, so a pop removes an entry from the host's
		// stack; true means nothing was popped.
		boolean result = true;
		FragmentManager mFm = getFragmentManager();
		if (mFm.getBackStackEntryCount() > 0) {
			mFm.popBackStack();
			result = false;
		}
		return result;
	}

	@Override
	public void onRefreshPressed() {
	}

	@Override
	public boolean isRefresh() {
		return false;
	}

}
