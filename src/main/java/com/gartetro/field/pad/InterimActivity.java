/*
 * Splash screen that pans a full-height background picture slowly from side to side and moves on
 * to LoginActivity on a tap on the arrow or an upward swipe that starts in the lower half of the
 * screen. The picture is picked at random from the skin images that were downloaded, but only when
 * every one of them can be loaded; otherwise it comes from the bundled drawables. Pressing back
 * exits the whole app rather than returning anywhere.
 */
package com.gartetro.field.pad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.gartetro.field.R;
import com.gartetro.field.pad.model.FieldR;

import java.util.Random;

public class InterimActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener {

	private static final String TAG = "InterimActivity";

	/**
	 * Screen height captured in setTranslateAnimation and reused by onTouch for the swipe
	 * thresholds.
	 */
	private int mHeightPixels;

	/**
	 * Length of one pan in one direction, which is 30 seconds.
	 */
	private final long mDurationMillis = 30000L;

	private ImageView mAnimationView;

	private Bitmap mBitmap;

	/**
	 * Fallback pictures used when the skin set is empty or incomplete.
	 */
	private final int[] INTERIM_PICTURE = new int[] {
		R.drawable.interim_pic_bg_2
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interim);

		mAnimationView = (ImageView) findViewById(R.id.iv_backgraImage);
		setTranslateAnimation(mAnimationView);

		findViewById(R.id.iv_arrowImage).setOnClickListener(this);
		findViewById(R.id.anim_frag_bg_layoutview).setOnTouchListener(this);
	}

	@SuppressWarnings("deprecation")
	private void setTranslateAnimation(ImageView view) {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int widthPixels = dm.widthPixels;
			mHeightPixels = dm.heightPixels;

			boolean picturesExist = true;
			// If any skin image is missing, the whole skin set is ignored rather than picking only
			// from the ones that exist.
			for (int i = 0; i < FieldR.drawable.drawable_interim.drawableClientList.size(); i++) {
				if (null == ApplicationField.getApp().skinUtil.getDrawable(FieldR.drawable.drawable_interim.savePath + i)) {
					picturesExist = false;
					break;
				}
			}
			if (picturesExist && FieldR.drawable.drawable_interim.drawableClientList.size() > 0) {
				int index = new Random(System.currentTimeMillis()).nextInt(FieldR.drawable.drawable_interim.drawableClientList.size());
				Log.d(TAG, "if--index-="+index+"-size=-"+FieldR.drawable.drawable_interim.drawableClientList.size());
				mBitmap = ApplicationField.getApp().skinUtil.getDrawable(FieldR.drawable.drawable_interim.savePath + index);
			} else {
				Log.d(TAG, "else");
				// With a one-element array, nextInt(1) always returns index 0.
				mBitmap = BitmapFactory.decodeResource(getResources(), INTERIM_PICTURE[new Random(System.currentTimeMillis()).nextInt(INTERIM_PICTURE.length)]);
			}

			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			// Scales the width to keep the aspect ratio at full screen height; for example, a
			// 1600x900 bitmap on a 1080-pixel-tall screen gives 1920, and on a 1280-pixel-wide
			// screen the pan goes to -640.
			params.width = mBitmap.getWidth() * mHeightPixels / mBitmap.getHeight();
			TranslateAnimation animation = new TranslateAnimation(0.0f, -(params.width - widthPixels), 0.0f, 0.0f);
			animation.setDuration(mDurationMillis);
			animation.setInterpolator(new LinearInterpolator());
			// INFINITE together with REVERSE makes the image pan back and forth without jumping
			// back to the start.
			animation.setRepeatCount(Animation.INFINITE);
			animation.setRepeatMode(Animation.REVERSE);

			view.setImageBitmap(mBitmap);
			view.setLayoutParams(params);
			view.setAnimation(animation);
			animation.startNow();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_arrowImage:
			startLoginActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.anim_frag_bg_layoutview:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Stores the press position as a Float on the view so ACTION_UP can compare
				// against it.
				v.setTag(event.getY());
				break;
			case MotionEvent.ACTION_UP:
				float preY = (Float) v.getTag();
				// Only swipes that start below mid-screen count; the upward distance must then
				// exceed one percent of the height, with integer division, so on a 1920-pixel
				// screen the start must be below 960 and the distance more than 19.
				if (preY > mHeightPixels / 2) {
					float nowY = event.getY();
					if ((preY - nowY) > mHeightPixels / 100) {
						startLoginActivity();
					}
				}
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
		// Returning true consumes ACTION_DOWN, which is needed for the view to receive the
		// matching ACTION_UP.
		return true;
	}

	private void startLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		// No enter animation is used, and the splash leaves with move_out; finish removes it so
		// back from login does not return here.
		overridePendingTransition(0, R.anim.move_out);
		finish();
	}

	@Override
	public void onBackPressed() {
		// exit finishes every registered activity, including this one, before the default back
		// handling runs.
		ApplicationField.getApp().exit();
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		if (null != mAnimationView) {
			mAnimationView.clearAnimation();
		}
		if (null != mBitmap) {
			if (!mBitmap.isRecycled()) {
				mBitmap = null;
			}
		}
		super.onDestroy();
	}
}
