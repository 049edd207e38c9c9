/*
 * A document or folder node built on ModuleItemBase. getTitle returns documentTitle and
 * getModuleNodeId returns nodeId, so generic module code sees those two. parentId links a node to
 * the folder above it.
 */
package com.galdatec.fieldandroid.model;

import java.util.Date;

/**
 * A document, or a folder of the document tree.
 */
public class DocumentItem extends ModuleItemBase {
	private static final long serialVersionUID = 7685947298522L;

	private String documentTitle;
	private String nodeId;
	/**
	 * The node id of the enclosing folder, stored as given.
	 */
	private String parentId;
	/**
	 * A Boolean, so null stays distinct from false.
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

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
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

	/**
	 * Backs the base type's title with documentTitle.
	 */
	@Override
	public String getTitle() {
		return documentTitle;
	}

	@Override
	public String getModuleNodeId() {
		return nodeId;
	}
}
