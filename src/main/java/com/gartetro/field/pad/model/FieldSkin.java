/*
 * Pairs a skin's colors with its image groups, building both with their defaults; FieldSkinUtil
 * may replace either part with a saved copy.
 */
package com.gartetro.field.pad.model;

import android.content.Context;

import java.io.Serializable;

public class FieldSkin implements Serializable {
	private static final long serialVersionUID = -6605671004956357244L;

	public FieldColor fieldColor;
	public FieldDrawable fieldDrawable;
	
	public FieldSkin(Context context){
		fieldColor = new FieldColor(context);
		fieldDrawable = new FieldDrawable(context);
	}
}
