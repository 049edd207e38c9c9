/*
 * Serializable entry holding a name, a type, a value, a shown flag and a position. The DATATYPE_
 * constants are the type values declared here; the strings start as "" rather than null, itemShow
 * as false and itemPos as 0.
 */
package com.galdatec.fieldandroid.model;

import java.io.Serializable;

public class ItemData implements Serializable {
	public static final String DATATYPE_MOBILE = "MOBILE";
	public static final String DATATYPE_PHONE = "PHONE";
	public static final String DATATYPE_EMAIL = "EMAIL";

	private static final long serialVersionUID = -1863219796475560468L;
	private String itemDataName = "";
	/**
	 * Nothing here restricts it to the DATATYPE_ constants; any string is kept.
	 */
	private String itemDataType = "";
	private String itemDataValue = "";
	private boolean itemShow = false;
	private int itemPos;

	public int getItemPos() {
		return itemPos;
	}

	public void setItemPos(int itemPos) {
		this.itemPos = itemPos;
	}

	public boolean isItemShow() {
		return itemShow;
	}

	public void setItemShow(boolean itemShow) {
		this.itemShow = itemShow;
	}

	public String getItemDataName() {
		return itemDataName;
	}

	public void setItemDataName(String itemDataName) {
		this.itemDataName = itemDataName;
	}

	public String getItemDataType() {
		return itemDataType;
	}

	public void setItemDataType(String itemDataType) {
		this.itemDataType = itemDataType;
	}

	public String getItemDataValue() {
		return itemDataValue;
	}

	public void setItemDataValue(String itemDataValue) {
		this.itemDataValue = itemDataValue;
	}
}
