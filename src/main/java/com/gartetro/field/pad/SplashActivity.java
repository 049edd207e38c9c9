/*
 * Shows a launch screen and then, after a fixed 800 ms delay, sends the first launch to the
 * WelcomeActivity tutorial and every later launch straight to InterimActivity. Either way the
 * splash finishes itself, so Back does not return to it.
 */
package com.gartetro.field.pad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.gartetro.field.R;
import com.gartetro.field.pad.model.FieldR;
import com.gartetro.field.pad.tool.PreferencesUtil;
import com.demo.util.BitmapUtil;

/**
 * 应用程序Activity
 *
 */
public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        View view = findViewById(R.id.rl);
        Bitmap bitmap = ApplicationField.getApp().skinUtil.getDrawable(FieldR.drawable.drawable_splash.savePath + "0");
        // When the skin has no splash image, the call yields null and the background from
        // activity_splash is kept.
        if(null != bitmap){
            view.setBackgroundDrawable(BitmapUtil.bitmap2Drawable(bitmap));
        }

        // The Handler is created on the main thread, so the Runnable runs there 800 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is true until the first run clears it before leaving, so the tutorial
                // runs at most once.
                boolean isFirst = PreferencesUtil.getBoolean(SplashActivity.this, "firstLogin_key", true);
                if (isFirst) {
                    PreferencesUtil.setBoolean(SplashActivity.this, "firstLogin_key", false);
                    Intent intent = new Intent(SplashActivity.this , WelcomeActivity.class);
                    startActivity(intent);
                    // overridePendingTransition must follow startActivity to apply to this switch;
                    // finish then drops the splash from the back stack.
                    overridePendingTransition(R.anim.field_activity_enter_anim, R.anim.flash_activity_exit_anim);
                    finish();
                } else {
                    Intent intent = new Intent(SplashActivity.this , InterimActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.field_activity_enter_anim, R.anim.flash_activity_exit_anim);
                    finish();
                }
            }
        }, 800);
    }
}
