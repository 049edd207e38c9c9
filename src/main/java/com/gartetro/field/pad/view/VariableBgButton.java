/*
 * Gives a button a background built by BitmapUtil from five colours: the skin's main colour goes
 * in the first and last places and its selected colour in the three middle places.
 */
package com.gartetro.field.pad.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.gartetro.field.R;
import com.gartetro.field.pad.model.FieldR;
import com.demo.util.BitmapUtil;

/**
 * 按钮
 */
public class VariableBgButton extends Button {

    public VariableBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skin colours are used only when both are non-zero; otherwise the bundled red_d and
        // setting_button_bg_selected colours fill the same places.
        if (FieldR.color.mainColor != 0 && FieldR.color.selectedColor != 0) {
            Drawable bgDrawable = BitmapUtil.createDrawableStateListByShape(context, FieldR.color.mainColor,
                    FieldR.color.selectedColor, FieldR.color.selectedColor, FieldR.color.selectedColor,
                    FieldR.color.mainColor);
            setBackgroundDrawable(bgDrawable);
        } else {
            setBackgroundDrawable(BitmapUtil.createDrawableStateListByShape(context,
                    context.getResources().getColor(R.color.red_d),
                    context.getResources().getColor(R.color.setting_button_bg_selected),
                    context.getResources().getColor(R.color.setting_button_bg_selected),
                    context.getResources().getColor(R.color.setting_button_bg_selected),
                    context.getResources().getColor(R.color.red_d)));
        }
    }
}
