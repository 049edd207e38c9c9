/*
 * Global current-skin colors and images, replaced by FieldSkinUtil when a skin is read or saved.
 */
package com.gartetro.field.pad.model;

public final class FieldR{
	public static FieldColor color = new FieldColor();
	public static FieldDrawable drawable = new FieldDrawable();
}
