/*
 * Gives an image view a circular background sized by the backlog_select_width dimension, in the
 * skin's main colour or, when the skin colours are unset, in bundled red_d.
 */
package com.gartetro.field.pad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gartetro.field.R;
import com.gartetro.field.pad.model.FieldR;
import com.demo.util.BitmapUtil;

public class VariableBgCornerImageView extends ImageView{
	
	public VariableBgCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// getDimension returns pixels as a float; the cast drops the fraction, and the one size is
		// used for both width and height.
		int cSize = (int) context.getResources().getDimension(R.dimen.backlog_select_width);
		// selectedColor must be non-zero too, although only mainColor is drawn.
		if (FieldR.color.mainColor != 0 && FieldR.color.selectedColor != 0) {
			setBackgroundDrawable(BitmapUtil.getCircleShapeDrawable(context, FieldR.color.mainColor, cSize,
					cSize));
		} else {
			setBackgroundDrawable(BitmapUtil.getCircleShapeDrawable(context,
					context.getResources().getColor(R.color.red_d), cSize, cSize));
		}
	}
       
}
