/*
 * Shows the detail of one portal item. The item is read from the "Item" argument, and the progress
 * bar is shown while the detail is requested by the item's id. On success the title, the HTML
 * content and an optional base64 picture are filled in. The detail is also stored on the
 * fullscreen button so that a click can push a FullScreenFragment with it. On failure, on a bind
 * error or when offline, a toast is shown and the progress bar gives way to the content area.
 * Every touch on the root view is consumed.
 */
package com.gartetro.field.pad.content;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.model.FieldR;
import com.galdatec.fieldandroid.model.MobileHomeDetail;
import com.galdatec.fieldandroid.model.MobileHomeItem;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.demo.util.BitmapUtil;
import com.demo.util.NetworkUtil;
import com.loopj.android.http.RequestParams;

public class MobileHomeDocumentDetailFragment extends RootFragment {
    private static final String TAG = "MobileHomeDocumentDetailFragment";
    private MobileHomeItem mMobileHomeItem;

    /**
     * Builds a MobileHomeNewsDetailFragment with the bundle as its arguments.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.mobilehome_notification_detail_fragment, null);
        view.findViewById(R.id.fullscreen).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.fullscreen) {
                    Bundle bundle = new Bundle();
                    // The tag is set only after a detail loads successfully. A click before that
                    // sends a bundle whose "Item" is null.
                    bundle.putSerializable("Item", (MobileHomeDetail) v.getTag());
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                            .beginTransaction();
                    // The full-screen view is added over R.id.framelayout through the activity's
                    // fragment manager and put on the back stack, so back closes it.
                    fragmentTransaction.add(R.id.framelayout, FullScreenFragment.getInstance(bundle));
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });
        // A non-zero secondaryColor recolours the divider line. Zero keeps the layout's colour.
        if (FieldR.color.secondaryColor != 0) {
            view.findViewById(R.id.view_line).setBackgroundColor(FieldR.color.secondaryColor);
        }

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
        // The loading state is set before the request starts, so the content area stays hidden
        // until getBacklogFinishState runs on one of the result paths.
        getBacklogState();
        getMobilePortalDetail();
    }

    private void getMobilePortalDetail() {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {

            RequestParams params = new RequestParams();
            // The id is sent as a string.
            params.put("id", "" + mMobileHomeItem.getId());
            FieldClient.getInstance(getActivity()).getMobilePortalDetail(params, new FieldClientCallBack(getActivity()) {
                
                @Override
                public void fieldClientSuccess(Object result) {
                    try {
                        // isAlive() is checked before getView() is used, because the response
                        // may arrive after the view has been destroyed.
                        if (isAlive()) {
                            MobileHomeDetail mhd = (MobileHomeDetail) result;
                            if (mhd != null) {
                                TextView tv_summary = (TextView) getView().findViewById(R.id.summary);
                                tv_summary.setText(mhd.getTitle());
                                TextView tv_content = (TextView) getView().findViewById(R.id.content);
                                tv_content.setText(Html.fromHtml(mhd.getContent()));
                                ImageView image = (ImageView) getView().findViewById(R.id.image);
                                // A null or empty picture hides the image. A decode that throws an
                                // Error, such as running out of memory, also hides the image
                                // instead of ending the bind.
                                if (mhd.getPictureBase64() != null && !"".equals(mhd.getPictureBase64())) {
                                    try {
                                        image.setImageBitmap(BitmapUtil.getBitmapByBase64(mhd.getPictureBase64()));
                                        image.setVisibility(View.VISIBLE);
                                    } catch (Error e) {
                                        e.printStackTrace();
                                        image.setVisibility(View.GONE);
                                    }
                                } else {
                                    image.setVisibility(View.GONE);
                                }
                                getView().findViewById(R.id.fullscreen).setTag(mhd);
                            }
                            // This runs even when the detail is null, so the progress bar never
                            // stays up after a response.
                            getBacklogFinishState();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A detail that can't be shown ends like a failed request.
                        fieldClientFailed(null);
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
        } else {
            // The offline message is delayed by 500 ms and checked again with isAlive() in case
            // the fragment goes away during the delay.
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
     * Loading state: the progress bar is visible and the scroll view is gone.
     * getBacklogFinishState swaps them back, and both do nothing once the fragment is no longer
     * alive.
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

    private void toast(String string) {
        if (isAlive()) {
            Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always returns true.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onRefreshPressed() {
        if (!isAlive()) {

        }
    }

    public boolean isRefresh() {
        return false;
    }

}
