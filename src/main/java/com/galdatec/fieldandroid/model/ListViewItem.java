/*
 * Holds one entry of a list-view module's tree: a leaf with a url and date, or a folder marked by
 * hasChildren. It hands documentTitle and nodeId out through the ModuleItemBase methods, so shared
 * list code treats it like the other module items.
 */
package com.galdatec.fieldandroid.model;

import java.util.Date;

/**
 * A row of a list-view module, or a folder of its tree.
 */
public class ListViewItem extends ModuleItemBase {
	private static final long serialVersionUID = 28409584278948L;

	private String documentTitle;
	private String nodeId;
	/**
	 * A Boolean, so it can be null when the portal leaves it out.
	 */
	private Boolean hasChildren;
	private String url;
	private Date date;

	public String getDocumentTitle() {
		return documentTitle;
	}

	public void setDocumentTitle(String documentTitle) {
		this.documentTitle = documentTitle;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public String getTitle() {
		return documentTitle;
	}

	@Override
	public String getModuleNodeId() {
		return nodeId;
	}
}
