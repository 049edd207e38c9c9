/*
 * A backlog entry or tree node built on ModuleItemBase. getTitle returns backlogTitle and
 * getModuleNodeId returns nodeId, so generic module code sees those two fields. The other fields
 * are plain accessors with no checks.
 */
package com.galdatec.fieldandroid.model;

import java.util.Date;

/**
 * A backlog (an item waiting for the user's approval), or a node of the backlog tree.
 */
public class BacklogItem extends ModuleItemBase {
	private static final long serialVersionUID = 6793496469137L;

	private String backlogId;
	private String backlogTitle;
	private String nodeId;
	/**
	 * A Boolean, so null stays distinct from false.
	 */
	private Boolean hasChildren;
	private String url;
	private Date date;
	/**
	 * An Integer that is null until set.
	 */
	private Integer newRowNumber;

	public String getBacklogId() {
		return backlogId;
	}

	public void setBacklogId(String backlogId) {
		this.backlogId = backlogId;
	}

	public String getBacklogTitle() {
		return backlogTitle;
	}

	public void setBacklogTitle(String backlogTitle) {
		this.backlogTitle = backlogTitle;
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

	public Integer getNewRowNumber() {
		return newRowNumber;
	}

	public void setNewRowNumber(Integer newRowNumber) {
		this.newRowNumber = newRowNumber;
	}

	/**
	 * Backs the base type's title with backlogTitle.
	 */
	@Override
	public String getTitle() {
		return backlogTitle;
	}

	@Override
	public String getModuleNodeId() {
		return nodeId;
	}
}
