/*
 * Fills a relative layout's background with the skin's main colour, or with bundled red_d when
 * that colour is zero.
 */
package com.gartetro.field.pad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.gartetro.field.R;
import com.gartetro.field.pad.model.FieldR;

/**
 * RelativeLayout
 */
public class VariableBgRelativeLayout extends RelativeLayout {

    public VariableBgRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only mainColor is checked here, unlike the button views, which also need selectedColor.
        if (FieldR.color.mainColor != 0) {
            setBackgroundColor(FieldR.color.mainColor);
        } else {
            setBackgroundColor(context.getResources().getColor(R.color.red_d));
        }
    }
}
