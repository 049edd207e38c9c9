/*
 * Carries the newest client version the portal offers, the lines of its release message and the
 * url to download it from, as a plain holder with no checks of its own.
 */
package com.galdatec.fieldandroid.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The newest client version that the portal offers, with its message and download url.
 */
public class UpdateInfo implements Serializable {
	private static final long serialVersionUID = 25365113230560L;

	private String version;
	/**
	 * One entry per message line; it stays null until it is set.
	 */
	private ArrayList<String> message;
	private String updateUrl;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ArrayList<String> getMessage() {
		return message;
	}

	public void setMessage(ArrayList<String> message) {
		this.message = message;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
}
