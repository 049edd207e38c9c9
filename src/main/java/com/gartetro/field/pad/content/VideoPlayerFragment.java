/*
 * Plays a single video whose location is passed in the "path" argument. onCreate reads the path,
 * onCreateView inflates the layout and finds the VideoView, and onActivityCreated attaches a
 * MediaController and starts playback, so the view must exist before playback is set up. onPause
 * and onResume pause and resume the same VideoView. Back and refresh presses go to fragments on
 * this fragment's child back stack, and the root view consumes every touch it receives.
 */
package com.gartetro.field.pad.content;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.gartetro.field.R;
import com.gartetro.field.pad.tool.ToolMethod;

public class VideoPlayerFragment extends RootFragment {
	public VideoView mVideoView;
	private String mVideoPath;
	private ProgressBar progressbar;
	int mPositionWhenPaused;
	
	// 在Activity中实例化本Fragment时，调用此方法进行实例化
	public static VideoPlayerFragment getInstance(Bundle bundle) {
		// onCreate reads the "path" key from this bundle through getArguments(), so a null bundle
		// makes creation fail.
		VideoPlayerFragment fragment = new VideoPlayerFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * 当此Fragment被添加到一个Activity的时候就会被回调
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * 当此Fragment被创建的时候会被回调(其所依附的Activity被创建之后)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The path stays a string until onActivityCreated parses it into a Uri.
		mVideoPath = getArguments().getString("path");
		
	}

	/**
	 * 每当Activity 需要该Fragment加载UI的时候会回调到这, 需要该Fragment关联的Activity的UI之后再Inflat
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_player_fragment, container, false);
		// The fragment is its own touch listener, and onTouch always returns true, so touches on
		// the root view stop here and are not passed on.
		view.setOnTouchListener(this);
		progressbar = (ProgressBar)view.findViewById(R.id.progressbar);
		// Nothing in this class makes the progress bar visible again once it is hidden here.
		progressbar.setVisibility(View.GONE);
		mVideoView = (VideoView)view.findViewById(R.id.videoview);
		mVideoView.setVisibility(View.VISIBLE);
		return view;
	}

	/**
	 * 当此Fragment被回收的时候会调用此方法
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// mVideoView is assigned in onCreateView, which the lifecycle runs before onPause and
		// onResume.
		mVideoView.pause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mVideoView.resume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Uri uri=Uri.parse(mVideoPath);
		MediaController controller = new MediaController(getActivity());
		
		//设置MediaController的边距
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) controller.getLayoutParams();
		// A new controller has no layout parameters yet.
		if (layoutParams == null) {
			layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		}
		// Both margins come from ToolMethod.px2dip applied to 300 and 70. The left margin pushes
		// the controller away from the left edge, and the bottom margin lifts it.
		layoutParams.leftMargin = ToolMethod.px2dip(getActivity(),300);
		layoutParams.bottomMargin = ToolMethod.px2dip(getActivity(),70);
		controller.setLayoutParams(layoutParams);
		// The controller is attached before the URI is set and start is called, so the play
		// controls are bound to this VideoView when playback begins.
		mVideoView.setMediaController(controller);
		mVideoView.setVideoURI(uri);
		mVideoView.start();
	}
	
	@Override
	public boolean onBackPressed() {
		// A false return means the back press was handled by popping the child back stack. A true
		// return, when the fragment is not alive or has nothing to pop, leaves handling to the
		// caller.
		if (isAlive()) {
			FragmentManager mFm = getChildFragmentManager();
			if (mFm.getBackStackEntryCount() > 0) {
				mFm.popBackStack();
				return false;
			}
		}
		return true;
	}


	@Override
	public void onRefreshPressed() {
		if (isAlive()) {
			FragmentManager mFm = getChildFragmentManager();
			if (mFm.getBackStackEntryCount() > 0) {
				// The refresh goes to whichever child fragment occupies R.id.realtivelayout, and
				// the cast requires that fragment to implement IFragmentActivity.
				IFragmentActivity fragmentActivity = (IFragmentActivity) mFm.findFragmentById(R.id.realtivelayout);
				fragmentActivity.onRefreshPressed();
			}

		}
	}

	@Override
	public boolean isRefresh() {
		return false;
	}

	/**
	 * Only shows the toast when isAlive() is true, so a detached fragment never gets a null
	 * activity here.
	 */
	private void toast(String text) {
		if (isAlive()) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();	
		}
	}
	
	@Override
	public void onfootClick() {		
	}

	@Override
	public void onClick(View v) {		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
