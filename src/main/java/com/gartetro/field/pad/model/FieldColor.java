/*
 * Serializable set of four skin colors, each held as a packed ARGB int.
 */
package com.gartetro.field.pad.model;

import android.content.Context;
import android.graphics.Color;

import java.io.Serializable;

public class FieldColor implements Serializable{

	private static final long serialVersionUID = 8091670313692014172L;
	
	public int mainColor;
	public int secondaryColor;
	public int mainSecondaryColor;
	public int selectedColor;

	/**
	 * Leaves every color at 0, which is what FieldR starts with until FieldSkinUtil replaces
	 * FieldR.color.
	 */
	public FieldColor(){}
	
	/**
	 * The context is not read, and secondaryColor and mainSecondaryColor get the same RGB value.
	 */
	public FieldColor(Context context){
		mainColor = Color.rgb(0,113,44);
		secondaryColor = Color.rgb(224,177,46);
		mainSecondaryColor = Color.rgb(224,177,46);
		selectedColor = Color.rgb(0,133,44);
	}
}
