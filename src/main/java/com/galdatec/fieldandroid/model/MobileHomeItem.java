/*
 * Carries one mobile home entry in summary form for a list: its id, title, summary, kind of entry
 * as a number, and last change time. Fields are set and read as they are, with no checks.
 */
package com.galdatec.fieldandroid.model;

import java.io.Serializable;

/**
 * An entry of the mobile home (document, news, notice or notification).
 */
public class MobileHomeItem implements Serializable {
	private static final long serialVersionUID = 25637526387096L;

	private long id;
	private String title;
	private String summary;
	private int homeType;
	private long updateDate;
	/**
	 * An Integer, unlike the other numbers, so it can stay null when no page size is given.
	 */
	private Integer pageSize;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getHomeType() {
		return homeType;
	}

	public void setHomeType(int homeType) {
		this.homeType = homeType;
	}

	public long getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
}
