/*
 * Gives a text view the same five-colour corner-variant background as the corner button, with a
 * final 5dp argument converted to pixels.
 */
package com.gartetro.field.pad.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gartetro.field.R;
import com.gartetro.field.pad.model.FieldR;
import com.gartetro.field.pad.tool.ToolMethod;
import com.demo.util.BitmapUtil;

/**
 * 文字
 */
public class VariableBgCornerTextView extends TextView{
	
	public VariableBgCornerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Skin colours apply only when both main and selected are non-zero; otherwise red_d fills
		// the first and last places and setting_button_bg_selected the three between.
		if (FieldR.color.mainColor != 0 && FieldR.color.selectedColor != 0) {
			 Drawable bgDrawable = BitmapUtil.createDrawableStateListByCornerShape(context, FieldR.color.mainColor,
					 FieldR.color.selectedColor, FieldR.color.selectedColor, FieldR.color.selectedColor,
					 FieldR.color.mainColor,  ToolMethod.dip2px(context,5));
			 setBackgroundDrawable(bgDrawable);
		}
		else {
			setBackgroundDrawable(BitmapUtil.createDrawableStateListByCornerShape(context,
					context.getResources().getColor(R.color.red_d), context.getResources().getColor(R.color.setting_button_bg_selected),
					context.getResources().getColor(R.color.setting_button_bg_selected), context.getResources().getColor(R.color.setting_button_bg_selected),
					context.getResources().getColor(R.color.red_d),  ToolMethod.dip2px(context,5)));
		}
	}
       
}
