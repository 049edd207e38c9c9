/*
 * Hosts one content fragment for a module, chosen by RootFragment.getInstance from the ModuleModel
 * passed in the intent, under a header with back, home and refresh buttons. The content fragment
 * can set the header title. Back presses first close a capture-edit fragment if one is showing,
 * then go to the content fragment, which decides whether the activity finishes. getCapture returns
 * a bitmap of the visible content area.
 */
package com.gartetro.field.pad.content;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.gartetro.field.R;
import com.gartetro.field.pad.ApplicationField;
import com.gartetro.field.pad.BaseActivity;
import com.gartetro.field.pad.content.detail.CaptureEditFragment;
import com.galdatec.fieldandroid.model.ModuleModel;
import com.demo.util.CaptureUtil;

public class TabModuleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set only in initData, so after the activity is recreated it stays null and back presses go
     * straight to the default handling.
     */
    RootFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabmodule_activity);
        initView();
        // On recreation the fragment manager restores the content fragment itself, so adding it
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            initData();
        }
    }

    private void initData() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        ModuleModel mm = (ModuleModel) this.getIntent().getSerializableExtra("ModuleModel");
        bundle.putSerializable("ModuleModel", mm);
        fragment = RootFragment.getInstance(this, bundle);
        // No fragment for this module means nothing to show, so the activity closes.
        if (fragment == null) {
            finish();
        } else {
            fragmentTransaction.add(R.id.framelayout, fragment);
            fragmentTransaction.commit();
        }
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_home).setOnClickListener(this);
        findViewById(R.id.iv_refresh).setOnClickListener(this);
        // INVISIBLE keeps the button's space in the header while hiding it.
        findViewById(R.id.iv_refresh).setVisibility(View.INVISIBLE);
    }

    public void reSetTitle(String text) {
        TextView title = (TextView) findViewById(R.id.title);
        // The pattern matches a literal backslash followed by n, not a newline: the text
        // "Line\nTwo", with a real backslash, becomes "LineTwo"; a null title becomes empty.
        title.setText(text == null ? "" : text.replaceAll("\\\\n", ""));
    }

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
                CaptureEditFragment.launcherCaptureEditFragment(this,
                        ((TextView) findViewById(R.id.title)).getText().toString());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();

        // A capture-edit fragment in the root container is popped before anything else sees the
        // back press.
        if (fragmentManager.findFragmentById(R.id.root) != null && fragmentManager.findFragmentById(R.id.root) instanceof CaptureEditFragment) {
            fragmentManager.popBackStack();
        } else if (fragment == null) {
            super.onBackPressed();
        } else if (fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void onRefreshPressed() {
        fragment.onRefreshPressed();
    }

    @Override
    public Bitmap getCapture() {
        // Only the content frame is captured, not the header.
        View view = findViewById(R.id.framelayout);
        view.setDrawingCacheEnabled(false);// 清除之前可能的图片缓存
        view.setDrawingCacheEnabled(true);// 开启
        Bitmap bmp = CaptureUtil.captureViewVisibleSize(view);// 获取当前view中显示的图片像素矩阵（不是整个view所有图片像素矩阵）
        return bmp;
    }
}
