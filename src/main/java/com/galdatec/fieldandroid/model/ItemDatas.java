/*
 * Groups a contact's entries under one name, so AddressItem can hold several named lists. Both
 * fields are set and read as given.
 */
package com.galdatec.fieldandroid.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One group of a contact's entries (phones, mails and so on).
 */
public class ItemDatas implements Serializable {
	private static final long serialVersionUID = 3353429891027L;

	private String itemName;
	/**
	 * The getter returns the held list itself, not a copy.
	 */
	private ArrayList<ItemData> itemDatas;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public ArrayList<ItemData> getItemDatas() {
		return itemDatas;
	}

	public void setItemDatas(ArrayList<ItemData> itemDatas) {
		this.itemDatas = itemDatas;
	}
}
