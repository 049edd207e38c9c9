/*
 * Serializable holder of the five image groups a skin uses, each a DrawableList with a display
 * name and a save-path prefix, also reachable through array so callers can loop over them by
 * index.
 */
package com.gartetro.field.pad.model;

import android.content.Context;

import java.io.Serializable;

public class FieldDrawable implements Serializable {
	private static final long serialVersionUID = 4247138869671215406L;
	public DrawableList drawable_splash = new DrawableList("闪屏页", "picture_splash");
	public DrawableList drawable_login_logo = new DrawableList("登录页logo", "picture_login_logo");
	public DrawableList drawable_interim = new DrawableList("过渡页", "picture_interim");
	public DrawableList drawable_navigation_banner = new DrawableList("导航页banner", "picture_navigation_banner");
	public DrawableList drawable_navigation_logo = new DrawableList("导航页logo", "picture_navigation_logo");
	/**
	 * Slots 0 to 4 refer to the same objects as the five fields above, so a change made through
	 * array shows in the named field, and Java serialization keeps that sharing.
	 */
	public DrawableList[] array = new DrawableList[5];

	public FieldDrawable() {
		array[0] = drawable_splash;
		array[1] = drawable_login_logo;
		array[2] = drawable_interim;
		array[3] = drawable_navigation_banner;
		array[4] = drawable_navigation_logo;
	}

	/**
	 * Delegates to the no-argument constructor; the context is not used.
	 */
	public FieldDrawable(Context context) {
		this();
	}
}
