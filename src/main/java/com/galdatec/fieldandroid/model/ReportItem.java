/*
 * Holds one report, or one folder of the portal's report tree. Folders are marked by hasChildren,
 * while reports carry a url and a date. getTitle and getModuleNodeId hand out reportTableTitle and
 * nodeId, so the shared ModuleItemBase list code, such as the report list adapter, shows it like
 * the other module items.
 */
package com.galdatec.fieldandroid.model;

import java.util.Date;

/**
 * A report, or a folder of the report tree.
 */
public class ReportItem extends ModuleItemBase {
	private static final long serialVersionUID = 10348924346787L;

	private String reportTableTitle;
	private String nodeId;
	private Boolean hasChildren;
	private String url;
	private Date date;

	public String getReportTableTitle() {
		return reportTableTitle;
	}

	public void setReportTableTitle(String reportTableTitle) {
		this.reportTableTitle = reportTableTitle;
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
		return reportTableTitle;
	}

	@Override
	public String getModuleNodeId() {
		return nodeId;
	}
}
