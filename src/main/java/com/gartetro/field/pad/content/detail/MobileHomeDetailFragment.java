/*
 * Shows one home-page portal entry. The item from the "Item" argument sets the title by its type,
 * and then its full record is fetched by id and laid out as title, author, relative time, HTML
 * body and optional picture. onActivityCreated runs these steps in order: title, loading state,
 * request. While the fragment is alive, every outcome ends in getBacklogFinishState: success,
 * server failure, an exception while filling views, or no network. The one exception is a deleted
 * record, which leaves the content hidden and shows a message. Callbacks check isAlive before
 * touching views.
 */
package com.gartetro.field.pad.content.detail;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.content.RootFragment;
import com.gartetro.field.pad.task.PAsyncTask;
import com.gartetro.field.pad.tool.RelativeDateFormat;
import com.galdatec.fieldandroid.model.MobileHomeDetail;
import com.galdatec.fieldandroid.model.MobileHomeItem;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.galdatec.fieldandroid.util.JSONUtils;
import com.demo.util.BitmapUtil;
import com.demo.util.NetworkUtil;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页推送详细,
 */
public class MobileHomeDetailFragment extends RootFragment {
	private static final String TAG = "MobileHomeNotificationDetailFragment";

	/**
	 * Passes the caller's bundle through unchanged as the arguments; onCreate expects a
	 * MobileHomeItem under "Item".
	 */
	public static MobileHomeDetailFragment getInstance(Bundle bundle) {
		MobileHomeDetailFragment fragment = new MobileHomeDetailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private MobileHomeItem mMobileHomeItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		mMobileHomeItem = (MobileHomeItem) this.getArguments()
				.getSerializable("Item");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.mobilehome_notice_detail_fragment,
				null);
		// Consumes every touch, so taps on this view do not reach whatever lies beneath it in the
		// shared container.
		view.setOnTouchListener(this);
		return view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
		// Runs once the host activity exists and the view is inflated, so resetTitle can cast the
		// host and the state methods can use getView.
		resetTitle();
		getBacklogState();
		getMobilePortalDetail();
	}

	@Override
	public void resetTitle() {
		// The host must be MobileHomeDetailActivity, or this cast fails. Type 3 shows the
		// notification label, and any value outside 0 to 3 falls back to the home tab label.
		// Newlines in the type labels are stripped to keep the title on one line.
		MobileHomeDetailActivity activity = (MobileHomeDetailActivity) this
				.getActivity();
		int homeType = mMobileHomeItem.getHomeType();
		// 相关类型 0 文档 1 新闻 2 通知
		if(homeType == 0){
			activity.reSetTitle(getString(R.string.portal_document).replace("\n", ""));
		}else if(homeType == 1){
			activity.reSetTitle(getString(R.string.portal_news).replace("\n", ""));
		}else if(homeType == 2){
			activity.reSetTitle(getString(R.string.portal_notice).replace("\n", ""));
		}else if(homeType == 3){
			activity.reSetTitle(getString(R.string.portal_notification).replace("\n", ""));
		}else{
			activity.reSetTitle(getString(R.string.nav_btn_mobilehome));
		}
	}

	private void getMobilePortalDetail() {
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			RequestParams params = new RequestParams();
			// The numeric id is sent as a string parameter; for example, id 42 becomes "42".
			params.put("id", "" + mMobileHomeItem.getId());
			FieldClient.getInstance(getActivity()).getMobilePortalDetail(
					params, new FieldClientCallBack(getActivity()) {
						@Override
						public void fieldClientSuccess(Object obj) {
							try {
								if (isAlive()) {
									JSONObject jsonObject = (JSONObject) obj;

									try {
										// The server reports a deleted entity with this fixed text
										// in "data". The spinner is hidden and the deleted message
										// is shown, and the early return skips
										// getBacklogFinishState so the content stays hidden. A
										// missing "data" field only prints the JSONException, and
										// parsing continues.
										if ("不能得到该实体".equals(jsonObject.getString("data"))) {
											getView().findViewById(
													R.id.progressbar)
													.setVisibility(View.GONE);
											TextView empty = (TextView) getView()
													.findViewById(R.id.empty);
											empty.setVisibility(View.VISIBLE);
											empty.setText(R.string.message_has_deleted);
											return;
										}
									} catch (JSONException e2) {
										e2.printStackTrace();
									}

									// Maps the whole response into MobileHomeDetail using the
									// named long date pattern; a null result leaves the views
									// empty.
									final MobileHomeDetail mhd = JSONUtils.fromJson(
											jsonObject.toString(),
											new TypeToken<MobileHomeDetail>() {
											}, "LONG_DATE_PATTERN");
									if (mhd != null) {
										TextView tv_summary = (TextView) getView()
												.findViewById(R.id.summary);
										tv_summary.setText(mhd.getTitle());
										TextView tv_user = (TextView) getView()
												.findViewById(R.id.user);
										tv_user.setText(mhd.getUpdateUserName());
										TextView tv_time = (TextView) getView()
												.findViewById(R.id.time);
										tv_time.setText(RelativeDateFormat
												.format(
														getActivity(),
														mhd.getUpdateDate()));
										final TextView tv_content = (TextView) getView()
												.findViewById(R.id.content);
										// doInBackground converts the HTML body, and its image
										// getter opens each img source URL as a stream; an image
										// that fails prints its error and yields null.
										// onPostExecute sets the text and makes links clickable
										// through LinkMovementMethod.
										new PAsyncTask(getActivity()) {
											@Override
											protected Object doInBackground(
													Object... params) {
												Spanned sp = Html
														.fromHtml(
																mhd.getContent(),
																new Html.ImageGetter() {
																	@Override
																	public Drawable getDrawable(
																			String source) {
																		Drawable drawable = null;
																		try {
																			URL url = new URL(
																					source);
																			drawable = Drawable
																					.createFromStream(
																							url.openStream(),
																							"");
																			drawable.setBounds(
																					0,
																					0,
																					drawable.getIntrinsicWidth(),
																					drawable.getIntrinsicHeight());
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																		return drawable;
																	}
																}, null);
												return sp;
											}

											@Override
											protected void onPostExecute(
													Object result) {
												super.onPostExecute(result);
												tv_content
														.setText((Spanned) result);
												Log.d(TAG,
														((Spanned) result).toString());
												tv_content
														.setMovementMethod(LinkMovementMethod
																.getInstance());
											}
										}.run();
										ImageView image = (ImageView) getView()
												.findViewById(R.id.image);
										// A null or empty Base64 picture hides both the image and
										// its wrapper. Decoding problems are caught as Error, not
										// Exception.
										if (mhd.getPictureBase64() == null
												|| "".equals(mhd
														.getPictureBase64())) {
											getView().findViewById(
													R.id.imageWrapper)
													.setVisibility(View.GONE);
											image.setVisibility(View.GONE);
										} else {
											try {
												image.setImageBitmap(BitmapUtil
														.getBitmapByBase64(mhd
																.getPictureBase64()));
											} catch (Error e) {
												e.printStackTrace();
												image.setVisibility(View.GONE);
												getView().findViewById(
														R.id.imageWrapper)
														.setVisibility(View.GONE);
											}
											image.setVisibility(View.VISIBLE);
											getView().findViewById(
													R.id.imageWrapper)
													.setVisibility(
															View.VISIBLE);
										}
									}
									getBacklogFinishState();
								}
							} catch (Exception e) {
								e.printStackTrace();
								fieldClientFailed(null);
							}
						}

						@Override
						public void fieldClientFailed(Object obj) {
							if (isAlive()) {
								toast(getString(R.string.getdata_failed));
								getBacklogFinishState();
							}
						}
					});
		} else {
			// With no network, no request is sent. After 500 ms the network-unavailable toast is
			// shown and loading ends.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isAlive()) {
						toast(getString(R.string.network_unavailable));
						getBacklogFinishState();
					}
				}
			}, 500);
		}
	}

	/**
	 * Loading state: the spinner is shown and the content scroll view hidden.
	 * getBacklogFinishState reverses both.
	 */
	private void getBacklogState() {
		if (isAlive()) {
			getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.scrollview).setVisibility(View.GONE);
		}
	}

	private void getBacklogFinishState() {
		if (isAlive()) {
			getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
			getView().findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
		}
	}

	private void toast(String text) {
		if (isAlive()) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public void onRefreshPressed() {

	}

	@Override
	public boolean isRefresh() {
		return false;
	}

}
