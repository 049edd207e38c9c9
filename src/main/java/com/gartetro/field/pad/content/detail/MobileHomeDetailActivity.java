/*
 * Hosts MobileHomeDetailFragment in the framelayout container and provides the title bar around
 * it. The launch helpers put the home item under the "Item" extra. initData hands the whole extras
 * bundle to the fragment as its arguments, and the fragment reads the item back under the same
 * key. The fragment sets the screen title through reSetTitle.
 */
package com.gartetro.field.pad.content.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.gartetro.field.R;
import com.gartetro.field.pad.ApplicationField;
import com.gartetro.field.pad.BaseActivity;
import com.gartetro.field.pad.content.RootFragment;
import com.galdatec.fieldandroid.model.MobileHomeItem;
import com.demo.util.CaptureUtil;

/**
 * 首页详细
 */
public class MobileHomeDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an Activity; the
	 * two-argument overload below leaves the flag out.
	 */
	public static void toMobileHomeDetailActivity(Context context,
			MobileHomeItem mobileHomeItem, int intentFlag) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("Item", mobileHomeItem);
		Intent intent = new Intent(context, MobileHomeDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void toMobileHomeDetailActivity(Context context,
			MobileHomeItem mobileHomeItem) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("Item", mobileHomeItem);
		Intent intent = new Intent(context, MobileHomeDetailActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabmodule_activity);
		initView();
		// After recreation the FragmentManager restores the fragment itself. So the fragment is
		// added only on a fresh start, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			initData();
		}
	}

	private void initData() {
		Intent intent = getIntent();
		RootFragment fragment = MobileHomeDetailFragment.getInstance(intent
				.getExtras());
		if (fragment == null) {
			finish();
		} else {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(R.id.framelayout, fragment);
			fragmentTransaction.commit();
		}
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);
		findViewById(R.id.iv_refresh).setOnClickListener(this);
		findViewById(R.id.iv_refresh).setVisibility(View.INVISIBLE);
	}

	/**
	 * Called by the hosted fragment to show its content type as the title.
	 */
	public void reSetTitle(String str) {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(str);
	}

	/**
	 * Returns the title as currently shown, such as the label last set by reSetTitle.
	 */
	public String getCurrentTitle() {
		TextView title = (TextView) findViewById(R.id.title);
		return title.getText().toString();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_home:
			ApplicationField.getApp().backToHome();
			break;
		case R.id.iv_refresh:
			TextView title = (TextView) findViewById(R.id.title);
			CaptureEditFragment.launcherCaptureEditFragment(
					MobileHomeDetailActivity.this, title.getText().toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public Bitmap getCapture() {

		// Resetting the drawing cache makes the capture show the current fragment content rather
		// than an older cached bitmap.
		View screen_view = findViewById(R.id.framelayout);
		screen_view.setDrawingCacheEnabled(false);
		screen_view.setDrawingCacheEnabled(true);
		return CaptureUtil.captureViewVisibleSize(screen_view);
	}
}
