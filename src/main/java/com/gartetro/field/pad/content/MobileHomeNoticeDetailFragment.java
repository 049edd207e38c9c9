/*
 * Shows the full detail of one mobile portal item whose id comes from the "Item" argument.
 * onActivityCreated shows the progress bar and requests the detail. The success callback either
 * shows a deleted message, when the server answers with its fixed not-found text, or parses the
 * JSON into a MobileHomeDetail and fills in the title, author, relative time, HTML content and an
 * optional Base64 picture. A missing detail, a failure, an exception or no network all end in
 * getBacklogFinishState, which swaps the progress bar for the scroll view. The parsed detail is
 * stored as the fullscreen button's tag, and the button's click handler passes it to a
 * FullScreenFragment.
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

public class MobileHomeNoticeDetailFragment extends RootFragment{
	private static final String TAG = "MobileHomeNotificationDetailFragment";
	
	private MobileHomeItem mMobileHomeItem;	
			
	public static MobileHomeNoticeDetailFragment getInstance(Bundle bundle){
		MobileHomeNoticeDetailFragment fragment = new MobileHomeNoticeDetailFragment();
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);		
		Log.d(TAG, "onCreate");	
		
		// The arguments must carry a MobileHomeItem under "Item"; its id is the only value sent in
		// the detail request.
		mMobileHomeItem = (MobileHomeItem) getArguments().getSerializable("Item");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.mobilehome_notice_detail_fragment, null);
		view.findViewById(R.id.fullscreen).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.fullscreen) {					
					Bundle bundle = new Bundle();
					// The tag is the MobileHomeDetail stored after a successful parse; until then
					// this code has set no tag on the view.
					bundle.putSerializable("Item", (MobileHomeDetail) v.getTag());
					
					FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
					// The fragment is added over R.id.framelayout in the activity's manager with a
					// back-stack entry, so Back removes the fullscreen view and returns here.
					fragmentTransaction.add(R.id.framelayout, FullScreenFragment.getInstance(bundle));
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}
			}
		});
		// Returning true from onTouch consumes touches on the root view, so they don't reach views
		// beneath this fragment.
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
		
		// The progress bar is shown and the scroll view hidden before the request, and callbacks
		// reverse this when they finish.
		getBacklogState();
		getMobilePortalDetail();
	}
	
	private void getMobilePortalDetail() {
		if(NetworkUtil.isNetworkAvailable(getActivity())) {
			RequestParams params = new RequestParams(); 
			params.put("id", ""+mMobileHomeItem.getId());
			
			FieldClient.getInstance(getActivity()).getMobilePortalDetail(params, new FieldClientCallBack(getActivity()){
				@SuppressWarnings("unchecked")
				public void fieldClientSuccess(Object result) {        			
					try {
						if (isAlive()) {
							JSONObject jsonObject = (JSONObject)result;
							try {  
				                // The server marks a removed item with this fixed text in data;
				                // the progress bar is hidden, the deleted message is shown, and
				                // the early return leaves the scroll view hidden.
				                if ("不能得到该实体".equals(jsonObject.getString("data"))) { 
			        				getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
			        				
			        				TextView empty = (TextView)getView().findViewById(R.id.empty);
		        					empty.setVisibility(View.VISIBLE);
		        					empty.setText(R.string.message_has_deleted);
					            	
			        				return;
				                }
				            } catch (JSONException e) {  
				                // A response without a string data field lands here and goes on to
				                // be parsed as a full detail.
				                e.printStackTrace();  
				            }  
							
							final MobileHomeDetail mhd = JSONUtils.fromJson(jsonObject.toString(), new TypeToken<MobileHomeDetail>(){}, "LONG_DATE_PATTERN");
							// A null parse leaves the views unfilled but still ends the loading
							// state below.
							if (mhd != null) {								
								TextView tv_summary =  ((TextView)getView().findViewById(R.id.summary));
								tv_summary.setText(mhd.getTitle());
								
								TextView tv_user = ((TextView)getView().findViewById(R.id.user));
								tv_user.setText(mhd.getUpdateUserName());
								
								TextView tv_time = ((TextView)getView().findViewById(R.id.time));
								tv_time.setText(RelativeDateFormat.format(getActivity(), mhd.getUpdateDate()));
								
								Log.d(TAG, mhd.getContent());
								final TextView tv_content = ((TextView)getView().findViewById(R.id.content));
								new PAsyncTask(getActivity()){
									@Override
									protected Object doInBackground(Object... params) {										
										// Html.fromHtml calls the ImageGetter once for each image
										// source; each image is downloaded from its URL and sized
										// to its intrinsic bounds, and any failure, including a
										// null drawable, yields null for that image.
										Spanned sp=Html.fromHtml(mhd.getContent(),new Html.ImageGetter(){
									        @Override
									        public Drawable getDrawable(String source) {
									            Drawable drawable = null;
									            URL url;
									            try {					              
									                url = new URL(source);
									                drawable = Drawable.createFromStream(url.openStream(),""); 									      
									                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());	
									            } catch (Exception e) {
									                e.printStackTrace();
									            }
									            return drawable;
									        }
									    },null);
										
										return sp;
									}
									
									@Override
									protected void onPostExecute(Object result) {
										super.onPostExecute(result);
										// The Spanned built in doInBackground is set here, and
										// LinkMovementMethod makes its links tappable.
										tv_content.setText((Spanned) result);
										tv_content.setMovementMethod(LinkMovementMethod.getInstance());									
									}
								}.run();
								
								ImageView image = ((ImageView)getView().findViewById(R.id.image));
								// The picture is shown only for a non-empty Base64 string; an
								// Error while decoding, such as running out of memory, hides the
								// image instead of ending the app.
								if (mhd.getPictureBase64() != null && !"".equals(mhd.getPictureBase64())) {
									try{
										image.setImageBitmap(BitmapUtil.getBitmapByBase64(mhd.getPictureBase64()));
										image.setVisibility(View.VISIBLE); 
									} catch (Error e){
										e.printStackTrace();
										image.setVisibility(View.GONE); 
									}
								} else {
									image.setVisibility(View.GONE); 
								}
								
								// The tag is set only after the fields are filled, so the
								// fullscreen view gets the same parsed detail.
								getView().findViewById(R.id.fullscreen).setTag(mhd);
							}
							
							getBacklogFinishState();
						}		        			
	        		} catch (Exception e) {
						e.printStackTrace();
						// A detail that can't be shown ends like a failed request.
						fieldClientFailed(null);
					}
				}
				
				public void fieldClientFailed(Object result) {
					if(isAlive()) {
						toast(getString(R.string.getdata_failed));
						getBacklogFinishState();
					}
				}
			});
		} else {
			// With no network, no request is sent; after 500 ms a network-unavailable toast
			// appears and the loading state ends.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if(isAlive()) {
						toast(getString(R.string.network_unavailable));
						getBacklogFinishState();
					}
				}
			}, 500);  
		}		
	}
	
	private void getBacklogState() {
		if(isAlive()) {
			// The progress bar and scroll view are toggled as a pair, so only one of them is
			// visible at a time.
			getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.scrollview).setVisibility(View.GONE);
		}
	}
	
	private void getBacklogFinishState() {
		if(isAlive()) {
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
