/*
 * Serializable bean holding a module entry's id, name, URI, root id, ordering, icon names in
 * normal and highlighted forms, controller names and a new-row count. It only stores values: each
 * getter returns its field and each setter replaces it.
 */
package com.galdatec.fieldandroid.model;

import java.io.Serializable;

public class BacklogCount implements Serializable {
	/**
	 * Kept fixed so that instances serialized by one build still deserialize in another while the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1034574012248264341L;
	private long id;
	private String name;
	private String uri;
	private String rootId;
	/**
	 * Boxed, unlike id and orderColumn, so it can be null when unset, while those primitives
	 * default to 0.
	 */
	private Long thirdServiceTypeId;
	private int orderColumn;
	private String icon;
	private String iconHighLight;
	private String navIcon;
	private String navIconHighLight;
	private String viewController;
	private String listController;
	private String detailController;
	/**
	 * Also boxed, so null marks an unset count apart from zero, and getNewRowNumber returns that
	 * null as is.
	 */
	private Long newRowNumber;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getRootId() {
		return rootId;
	}

	public void setRootId(String rootId) {
		this.rootId = rootId;
	}

	public Long getThirdServiceTypeId() {
		return thirdServiceTypeId;
	}

	public void setThirdServiceTypeId(Long thirdServiceTypeId) {
		this.thirdServiceTypeId = thirdServiceTypeId;
	}

	public int getOrderColumn() {
		return orderColumn;
	}

	public void setOrderColumn(int orderColumn) {
		this.orderColumn = orderColumn;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconHighLight() {
		return iconHighLight;
	}

	public void setIconHighLight(String iconHighLight) {
		this.iconHighLight = iconHighLight;
	}

	public String getNavIcon() {
		return navIcon;
	}

	public void setNavIcon(String navIcon) {
		this.navIcon = navIcon;
	}

	public String getNavIconHighLight() {
		return navIconHighLight;
	}

	public void setNavIconHighLight(String navIconHighLight) {
		this.navIconHighLight = navIconHighLight;
	}

	public String getViewController() {
		return viewController;
	}

	public void setViewController(String viewController) {
		this.viewController = viewController;
	}

	public String getListController() {
		return listController;
	}

	public void setListController(String listController) {
		this.listController = listController;
	}

	public String getDetailController() {
		return detailController;
	}

	public void setDetailController(String detailController) {
		this.detailController = detailController;
	}

	public Long getNewRowNumber() {
		return newRowNumber;
	}

	public void setNewRowNumber(Long newRowNumber) {
		this.newRowNumber = newRowNumber;
	}

}
