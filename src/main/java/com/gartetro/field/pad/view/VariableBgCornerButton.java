/*
 * Builds the same five-colour background as the plain variable button, but through the corner
 * variant of the BitmapUtil builder. That variant takes a sixth argument of 5dp converted to
 * pixels. The main colour fills the first and last places and the selected colour the three in
 * between.
 */
package com.gartetro.field.pad.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.gartetro.field.R;
import com.gartetro.field.pad.model.FieldR;
import com.gartetro.field.pad.tool.ToolMethod;
import com.demo.util.BitmapUtil;

/**
 * 按钮
 */
public class VariableBgCornerButton extends Button {

    public VariableBgCornerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both skin colours must be non-zero; a zero in either one switches to the bundled red_d
        // and setting_button_bg_selected colours.
        if (FieldR.color.mainColor != 0 && FieldR.color.selectedColor != 0) {
            Drawable bgDrawable = BitmapUtil.createDrawableStateListByCornerShape(context, FieldR.color.mainColor,
                    FieldR.color.selectedColor, FieldR.color.selectedColor, FieldR.color.selectedColor,
                    FieldR.color.mainColor, ToolMethod.dip2px(context, 5));
            setBackgroundDrawable(bgDrawable);
        } else {
            setBackgroundDrawable(BitmapUtil.createDrawableStateListByCornerShape(context,
                    context.getResources().getColor(R.color.red_d),
                    context.getResources().getColor(R.color.setting_button_bg_selected),
                    context.getResources().getColor(R.color.setting_button_bg_selected),
                    context.getResources().getColor(R.color.setting_button_bg_selected),
                    context.getResources().getColor(R.color.red_d), ToolMethod.dip2px(context, 5)));
        }
    }
}
