/*
 * Hosts a single LinkDetailFragment in framelayout, built from the launching intent's extras, and
 * passes back presses to it through IFragmentActivity. On a fresh start initData adds the
 * fragment. After recreation the activity looks up the instance the fragment manager restored, so
 * the field is set either way.
 */
package com.gartetro.field.pad.content.detail;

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
import com.gartetro.field.pad.content.IFragmentActivity;
import com.demo.util.CaptureUtil;

public class LinkDetailActivity extends BaseActivity implements View.OnClickListener {
	LinkDetailFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabmodule_activity);
		findViewById(R.id.tab_header).setVisibility(View.GONE);
		initView();
		if (savedInstanceState == null) {
			initData();
		} else {
			fragment = (LinkDetailFragment) getSupportFragmentManager().findFragmentById(R.id.framelayout);
		}

	}

	private void initData() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Bundle bundle = this.getIntent().getExtras();
		// getInstance is static, so calling it through the still-null field is valid. It creates a
		// new fragment whose arguments are all the intent's extras, and the fragment reads its
		// bookmark from "Item".
		fragment = fragment.getInstance(bundle);
		transaction.add(R.id.framelayout, fragment);
		transaction.commit();
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);
		findViewById(R.id.iv_refresh).setOnClickListener(this);
		findViewById(R.id.iv_refresh).setVisibility(View.INVISIBLE);
	}

	public void reSetTitle(String str) {
		final TextView title = (TextView) findViewById(R.id.title);
		title.setText(str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_home:
			ApplicationField.getApp().backToHome();
			break;
		case R.id.iv_refresh:
			CaptureEditFragment.launcherCaptureEditFragment(this,
					((TextView) this.findViewById(R.id.title)).getText()
							.toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The activity closes only when the fragment reports it has no web history left, and it
		// then returns the launching intent with RESULT_OK. While fragment is null, back presses
		// do nothing.
		IFragmentActivity root = (IFragmentActivity) fragment;
		if (root != null) {
			boolean isBackPress = root.onBackPressed();
			if (isBackPress) {
				Intent intent = this.getIntent();
				setResult(RESULT_OK, intent);
				super.onBackPressed();
			}
		}
	}

	private void onRefreshPressed() {
		IFragmentActivity root = (IFragmentActivity) fragment;
		root.onRefreshPressed();
	}

	@Override
	public Bitmap getCapture() {
		View view = this.findViewById(R.id.framelayout);
		view.setDrawingCacheEnabled(false);
		view.setDrawingCacheEnabled(true);
		return CaptureUtil.captureViewVisibleSize(view);
	}
}
