/*
 * Carries the full text of one mobile home entry as read from the portal: its title, its content,
 * a picture as Base64 text, and when and by whom it was last changed. It has plain getters and
 * setters, and no field is checked or derived.
 */
package com.galdatec.fieldandroid.model;

import java.io.Serializable;

/**
 * The full text of a mobile home entry.
 */
public class MobileHomeDetail implements Serializable {
	private static final long serialVersionUID = 6581174577242L;

	private String title;
	private String content;
	/**
	 * Base64 text of the picture, kept as text and not decoded here.
	 */
	private String pictureBase64;
	private long updateDate;
	private String updateUserName;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPictureBase64() {
		return pictureBase64;
	}

	public void setPictureBase64(String pictureBase64) {
		this.pictureBase64 = pictureBase64;
	}

	public long getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}

	public String getUpdateUserName() {
		return updateUserName;
	}

	public void setUpdateUserName(String updateUserName) {
		this.updateUserName = updateUserName;
	}
}
