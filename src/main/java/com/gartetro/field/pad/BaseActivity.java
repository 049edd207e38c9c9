/*
 * Base activity that every screen extends: it locks orientation by device class (landscape on
 * tablets, portrait otherwise) and registers itself with ApplicationField from onCreate until
 * onDestroy. This registration is what lets the application object finish or refresh all open
 * screens. refreshByLanguage and getCapture are hooks that subclasses override, and the defaults
 * do nothing or return null.
 */
package com.gartetro.field.pad;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.gartetro.field.pad.tool.ToolMethod;

public class BaseActivity extends FragmentActivity {

    public Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept in a public field so subclasses can check it later, for example to know whether
        // fragments were restored.
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        if (ToolMethod.isTablet(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Depends on ApplicationField.onCreate having already run, which Android guarantees before
        // any activity is created.
        ApplicationField.getApp().add(this);
        
    }
    
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationField.getApp().remove(this);
    }

    public void refreshByLanguage() {

    }

    public Bitmap getCapture() {
        return null;
    }
}
