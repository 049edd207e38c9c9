/*
 * Fragment that shows the full detail of one news item passed in its arguments. After the activity
 * is created it shows the progress bar, hides the scroll view and requests the detail from the
 * server. On success it fills the title, author, relative time, HTML content and a base64 picture,
 * and stores the detail on the fullscreen button so a click opens FullScreenFragment on the back
 * stack. A deleted-item reply, a failed request or missing network each end loading with a
 * message. Every view access after the request is guarded by isAlive.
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

public class MobileHomeNewsDetailFragment extends RootFragment  {
	private static final String TAG = "MobileHomeNotificationDetailFragment";
	
	private MobileHomeItem mMobileHomeItem;

	/**
	 * The bundle must hold a Serializable MobileHomeItem under "Item"; without it mMobileHomeItem
	 * is null and the request fails at getId.
	 */
	public static MobileHomeNewsDetailFragment getInstance(Bundle bundle) {
		MobileHomeNewsDetailFragment fragment = new MobileHomeNewsDetailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		mMobileHomeItem = (MobileHomeItem) getArguments().getSerializable("Item");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.mobilehome_news_detail_fragment, null);
		view.findViewById(R.id.fullscreen).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The detail is tagged onto the button only after a successful load; before that
				// the tag is null and null is put under "Item".
				if (v.getId()==R.id.fullscreen) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("Item", (MobileHomeDetail)v.getTag());
					FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();  
					// add rather than replace keeps this fragment underneath, and addToBackStack
					// lets Back remove the full-screen view.
					fragmentTransaction.add(R.id.framelayout,FullScreenFragment.getInstance(bundle));  
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}
			}
		});
		view.setOnTouchListener(this);
		return view;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	
		// Returning true for every event consumes touches on this fragment's root, so they are not
		// passed to views behind it.
		return true;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
		// The loading state is set before the request because success or failure later calls
		// getBacklogFinishState to reverse it.
		getBacklogState();
		getMobilePortalDetail();
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	private void getMobilePortalDetail(){
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			RequestParams params = new RequestParams();
			params.put("id", mMobileHomeItem.getId()+"");
			FieldClient.getInstance(getActivity()).getMobilePortalDetail(params, new FieldClientCallBack(getActivity()) {
				
				@Override
				public void fieldClientSuccess(Object result) {
					try {
						// isAlive() is true while the view still exists; every view access below
						// depends on this check.
						if (isAlive()) {
							JSONObject jsonObject = (JSONObject)result;
							try {
								   // A "data" field equal to this fixed server message is treated
								   // as a deleted item: the progress bar hides, the empty text
								   // shows and the scroll view stays hidden. A reply without
								   // "data" throws JSONException, which is printed, and parsing
								   // continues.
								   if("不能得到该实体".equals(jsonObject.getString("data"))){
										getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
										TextView empty = (TextView) getView().findViewById(R.id.empty);
										empty.setVisibility(View.VISIBLE);
										empty.setText(R.string.message_has_deleted);
									    return;
								   }
						     } catch (JSONException e) {
								e.printStackTrace();
							}
							
							final MobileHomeDetail mhd = JSONUtils.fromJson(jsonObject.toString(), new TypeToken<MobileHomeDetail>() {},"LONG_DATE_PATTERN");
							if (mhd != null) {
								TextView tv_summary = (TextView) getView().findViewById(R.id.summary);
								tv_summary.setText(mhd.getTitle());
								TextView tv_user = (TextView) getView().findViewById(R.id.user);
								tv_user.setText(mhd.getUpdateUserName());
								TextView tv_time = (TextView) getView().findViewById(R.id.time);
								tv_time.setText(RelativeDateFormat.format(getActivity(), mhd.getUpdateDate()));
								Log.d(TAG, mhd.getContent());
								final TextView tv_content = (TextView) getView().findViewById(R.id.content);
								// Html.fromHtml calls the ImageGetter for every img tag, and the
								// getter downloads the image synchronously, which is why the parse
								// sits in doInBackground; onPostExecute sets the text and
								// LinkMovementMethod makes its links clickable.
								new PAsyncTask(getActivity()) {
									
									@Override
									protected Object doInBackground(Object... params) {
										Spanned sp = Html.fromHtml(mhd.getContent(), new Html.ImageGetter() {  
										    
									        @Override  
									        public Drawable getDrawable(String source) {  
									            Drawable drawable = null;  
									            try {  
									               URL url = new URL(source);  
									               drawable = Drawable.createFromStream(url.openStream(), "");  
									               drawable.setBounds(0, 0,drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());   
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
										tv_content.setText((Spanned)result);
										tv_content.setMovementMethod(LinkMovementMethod.getInstance());  
									}
								}.run();
								
								ImageView image = (ImageView) getView().findViewById(R.id.image);
								
								// The picture view is shown only for a non-empty base64 string and
								// is hidden otherwise.
								if (mhd.getPictureBase64()!=null&&!"".equals(mhd.getPictureBase64())) {
									try {
										image.setImageBitmap(BitmapUtil.getBitmapByBase64(mhd.getPictureBase64()));
									} catch (Error e) {
										e.printStackTrace();
										image.setVisibility(View.GONE);
									}
									image.setVisibility(View.VISIBLE);
								}else {
									image.setVisibility(View.GONE);
								}
								getView().findViewById(R.id.fullscreen).setTag(mhd);
							}
							// Reached also when parsing gives null, so the scroll view appears
							// even if no fields were filled.
							getBacklogFinishState();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void fieldClientFailed(Object result) {
					if (isAlive()) {
						toast(getString(R.string.getdata_failed));
						getBacklogFinishState();
					}
				}
			});
		}else {
			// The network message is posted 500 ms later on the current thread's Handler, and
			// isAlive is checked again because the view may be gone by then.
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
	 * Paired with getBacklogFinishState: this one shows the progress bar and hides the content,
	 * the other reverses both.
	 */
	private void getBacklogState() {
		if(isAlive()){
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

	
	private void toast(String msg){
		if (isAlive()) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public void onRefreshPressed() {
		
		
	}


	@Override
	public boolean isRefresh() {
		return false;
	}
	
}
