/*
 * A Serializable bookmark: id, title, url and a linkType whose meaning is given in the class
 * comment. Every field is a boxed or reference type, so each stays null until set.
 */
package com.galdatec.fieldandroid.model;

import java.io.Serializable;

/**
 * A link the user keeps; linkType 0 is a web page, 1 a module.
 */
public class BookmarkItem implements Serializable {
	private static final long serialVersionUID = 26863163598181L;

	/**
	 * A Long, null before an id is assigned.
	 */
	private Long id;
	private String title;
	private String url;
	/**
	 * Values other than 0 and 1 are stored as given; nothing here checks them.
	 */
	private Integer linkType;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Integer getLinkType() {
		return linkType;
	}

	public void setLinkType(Integer linkType) {
		this.linkType = linkType;
	}
}
