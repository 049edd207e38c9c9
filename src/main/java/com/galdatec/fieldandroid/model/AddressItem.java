/*
 * An address-book node built on ModuleItemBase. getTitle and getModuleNodeId expose userName and
 * nodeId under the base type's names, so code that works with a ModuleItemBase shows the user name
 * and uses the node id.
 */
package com.galdatec.fieldandroid.model;

import java.util.ArrayList;

/**
 * A department or a person of the address book.
 */
public class AddressItem extends ModuleItemBase {
	private static final long serialVersionUID = 8444978728798L;

	private String userName;
	private String nodeId;
	/**
	 * A Boolean, so null (unknown) stays distinct from false.
	 */
	private Boolean hasChildren;
	private String picture;
	/**
	 * The contact's entry groups, each an ItemDatas holding a named list.
	 */
	private ArrayList<ItemDatas> addressItems;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public Boolean getHasChildren() {
		return hasChildren;
	}

	public void setHasChildren(Boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public ArrayList<ItemDatas> getAddressItems() {
		return addressItems;
	}

	public void setAddressItems(ArrayList<ItemDatas> addressItems) {
		this.addressItems = addressItems;
	}

	@Override
	public String getTitle() {
		return userName;
	}

	@Override
	public String getModuleNodeId() {
		return nodeId;
	}
}
