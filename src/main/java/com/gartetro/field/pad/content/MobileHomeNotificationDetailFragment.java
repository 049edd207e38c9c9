/*
 * Shows one notice in full. The item passed under "Item" supplies the id, and the server's detail
 * fills in the title, author, relative update time, HTML body and an optional Base64 picture.
 * onActivityCreated shows the progress bar, then getMobilePortalDetail sends the request. A load
 * that reaches its end, a failure and the no-network path each finish in getBacklogFinishState,
 * which swaps the progress bar for the scroll view. The loaded detail is kept only as the
 * fullscreen button's tag, which is what the button hands to FullScreenFragment.
 */
package com.gartetro.field.pad.content;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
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

/*
 * 通知-详情
 */
public class MobileHomeNotificationDetailFragment extends RootFragment {
	private static final String TAG = "MobileHomeNotificationDetailFragment";
	/**
	 * Set from the arguments in onCreate; only its id is used, as the key of the detail request.
	 */
	private MobileHomeItem mMobileHomeItem ;
	
	public static MobileHomeNotificationDetailFragment getInstance(Bundle bundle){
		MobileHomeNotificationDetailFragment detailFragment = new MobileHomeNotificationDetailFragment();
		detailFragment.setArguments(bundle);
		return detailFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Requires arguments holding a Serializable under "Item", as the list fragment supplies on
		// tablets.
		mMobileHomeItem = (MobileHomeItem) getArguments().getSerializable("Item");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.mobilehome_notification_detail_fragment,
				null);
		view.findViewById(R.id.fullscreen).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the detail from the button's tag, which is set after a successful load,
				// and adds it full screen over the activity's framelayout; addToBackStack lets
				// Back remove it.
				if(v.getId() == R.id.fullscreen){
					Bundle bundle = new Bundle();
					bundle.putSerializable("Item", (MobileHomeDetail) v.getTag());
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					transaction.add(R.id.framelayout, FullScreenFragment.getInstance(bundle));
					transaction.addToBackStack(null);
					transaction.commit();
				}
			}
		});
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
		// getView() exists by this point, so the progress bar can be shown before the request goes
		// out.
		getBacklogState();
		getMobilePortalDetail();
	}
	
	private void getMobilePortalDetail() {
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			RequestParams params = new RequestParams();
			params.put("id", ""+mMobileHomeItem.getId());
			FieldClient
					.getInstance(getActivity())
					.getMobilePortalDetail(
							params,
							new FieldClientCallBack(getActivity()) {

								@Override
								public void fieldClientSuccess(Object result) {
									try {
										if(isAlive()){
											JSONObject jsonObject = (JSONObject) result;
											try {
												// the server reports a deleted message with this text
												if("不能得到该实体".equals(jsonObject.getString("data"))){
													getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
													TextView empty = (TextView) getView().findViewById(R.id.empty);
													empty.setVisibility(View.VISIBLE);
													empty.setText(R.string.message_has_deleted);
													// Returning here skips getBacklogFinishState, so the
													// scroll view stays hidden and only the empty text
													// shows.
													return;
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
											// JSONUtils maps the whole response onto
											// MobileHomeDetail; if that yields null, the fields
											// stay unset but the loading state still ends.
											final MobileHomeDetail mhd = (MobileHomeDetail) JSONUtils.fromJson(jsonObject.toString(), new TypeToken<MobileHomeDetail>() {
											},"LONG_DATE_PATTERN");
											if(mhd != null){
												TextView tv_summary = (TextView) getView().findViewById(R.id.summary);
												tv_summary.setText(mhd.getTitle());
												TextView tv_user = (TextView) getView().findViewById(R.id.user);
												tv_user.setText(mhd.getUpdateUserName());
												TextView tv_time = (TextView) getView().findViewById(R.id.time);
												tv_time.setText(RelativeDateFormat.format(getActivity()
														, mhd.getUpdateDate()));
												Log.d(TAG, mhd.getContent());
												final TextView tv_content = (TextView) getView().findViewById(R.id.content);
												// The body is converted in doInBackground and set on
												// the TextView in onPostExecute.
												new PAsyncTask(getActivity()) {
													@Override
													protected Object doInBackground(Object... params) {
														// Html.fromHtml calls the getter once for each img
														// tag. Each source is opened as a URL stream and
														// sized to its intrinsic bounds; if anything throws,
														// that image's getter returns null.
														Spanned sp = Html.fromHtml(mhd.getContent(), new Html.ImageGetter() {
															public Drawable getDrawable(String source) {
																Drawable drawable = null;
										                        URL url = null;
										                        
																try {
																	url = new URL(source);
																	drawable = Drawable.createFromStream(url.openStream(), "");
																	drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
																} catch (Exception e) {
																	e.printStackTrace();
																}
										                        return drawable;
															};
														}, null);
														return sp;
													}
													
													@Override
													protected void onPostExecute(Object result) {
														super.onPostExecute(result);
														tv_content.setText((Spanned) result);
														// LinkMovementMethod makes the links in the body
														// clickable.
														tv_content.setMovementMethod(LinkMovementMethod.getInstance());
													}
												}.run();
												ImageView image = (ImageView) getView().findViewById(R.id.image);
												// A null or empty Base64 picture hides the image
												// view.
												if(mhd.getPictureBase64() != null && !"".equals(mhd.getPictureBase64())){
													try {
														image.setImageBitmap(BitmapUtil.getBitmapByBase64(mhd.getPictureBase64()));
														image.setVisibility(View.VISIBLE);
													} catch (Error e) {
														e.printStackTrace();
														image.setVisibility(View.GONE);
													}
												}else
													image.setVisibility(View.GONE);
												// Stores the detail so the fullscreen button can
												// pass it on.
												getView().findViewById(R.id.fullscreen).setTag(mhd);
											}
											getBacklogFinishState();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void fieldClientFailed(Object result) {
									if(isAlive()){
										toast(getString(R.string.getdata_failed));
										getBacklogFinishState();
									}
								}
							});
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(isAlive()){
						toast(getString(R.string.network_unavailable));
						getBacklogFinishState();
					}
				}
			}, 500);
		}
	}
	
	/*
	 * 显示正在刷新
	 */
	private void getBacklogState() {
		if(isAlive()){
			// Loading shows only the progress bar; getBacklogFinishState reverses both views.
			getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.scrollview).setVisibility(View.GONE);
		}
	}
	
	/*
	 * 刷新结束
	 */
	private void getBacklogFinishState() {
		if(isAlive()){
			getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
			getView().findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
		}
	}
	
	private void toast(String text){
		if(isAlive())
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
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
