/*
 * Settings host activity that picks one of three fragments from the module name in the launching
 * intent: add-link, server address, or general settings as the default. On tablets it is themed as
 * a dialog that closes on an outside touch; on phones it wires up its own title-bar buttons. Back
 * first pops the fragment back stack before closing the activity, touches outside the input hide
 * the soft keyboard, and getCapture supplies a snapshot of the fragment container for the
 * screenshot editor.
 */
package com.gartetro.field.pad;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.gartetro.field.R;
import com.gartetro.field.pad.content.AddLinkFragment;
import com.gartetro.field.pad.content.ServiceAddressFragment;
import com.gartetro.field.pad.content.SettingFragment;
import com.gartetro.field.pad.content.detail.CaptureEditFragment;
import com.gartetro.field.pad.tool.Constant;
import com.gartetro.field.pad.tool.ToolMethod;
import com.demo.util.CaptureUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SettingActivity";
	
	private static final int BIGGER = 1;
	
	private static final int SMALLER = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so that the window is built with the
		// dialog style.
		if (ToolMethod.isTablet(this)) {
			setTheme(R.style.Theme_CustomDialog_Setting);
		}
		super.onCreate(savedInstanceState);

		// Still ahead of setContentView, which is the point after which window features can no
		// longer be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(true);
		}

		Fragment fragment = null;
		String modelTitle = getIntent().getStringExtra(Constant.ModuleName);
		// After recreation the fragment manager restores the old fragment, so adding a new one
		// here would stack a duplicate.
		if (savedInstanceState != null) {
			// The fragment manager has put back the fragment that was showing.
		} else if (getString(R.string.add_linkmodule).equals(modelTitle)) {
			fragment = new AddLinkFragment();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.container, fragment).commit();
		} else if (getString(R.string.service_setting).equals(modelTitle)) {
			fragment = new ServiceAddressFragment();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.container, fragment).commit();
		} else {
			fragment = new SettingFragment();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.container, fragment).commit();
		}

		// Tablets using the dialog theme are assumed to have no title-bar buttons to wire up, so
		// only phones run initView.
		if (!ToolMethod.isTablet(this)) {
			initView();
		}
	}

	private void initView() {
		findViewById(R.id.previous).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);
		findViewById(R.id.iv_home).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_refresh).setOnClickListener(this);
		// The refresh button is hidden, but its listener still launches the capture editor if it
		// is made visible.
		findViewById(R.id.iv_refresh).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.previous:
			finish();
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_home:
			ApplicationField.getApp().backToHome();
			break;
		case R.id.iv_refresh:{
			TextView centerTitle = (TextView) findViewById(R.id.center_title);
			String title = centerTitle.getText().toString();
			// Passes the current centre title so the capture editor can label the screenshot,
			// which comes from getCapture.
			CaptureEditFragment.launcherCaptureEditFragment(this, title);
		}
			
		}

	}

	@Override
	public void onBackPressed() {
		// Nested settings pages are added to the back stack, so back leaves them one at a time
		// before closing the activity.
		int backStack = getSupportFragmentManager().getBackStackEntryCount();
		if (backStack > 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		// A touch that reaches the activity first tries to hide the keyboard; if it was shown, the
		// touch is consumed and nothing else reacts to it.
		boolean hidden = imm.hideSoftInputFromWindow(findViewById(R.id.container).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		Log.d(InputMethodManager.class.getSimpleName(), "hidden=="+hidden);
		if(hidden){
			return true;
		}else{
			return super.onTouchEvent(event);
		}
	}
	
	
	@Override
	public Bitmap getCapture() {
		View contentView = findViewById(R.id.container);
		// Turning the drawing cache off and on discards any stale cached bitmap, so the capture
		// reflects the current contents.
		contentView.setDrawingCacheEnabled(false);
		contentView.setDrawingCacheEnabled(true);
		return CaptureUtil.captureViewVisibleSize(contentView);
	}
}
