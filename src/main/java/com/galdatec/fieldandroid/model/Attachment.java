/*
 * A plain Serializable holder of one portal mail attachment's id, name and path. It is filled and
 * read through setters and getters with no checks, and EmailItem keeps a list of these.
 */
package com.galdatec.fieldandroid.model;

import java.io.Serializable;

/**
 * A file attached to a portal mail.
 */
public class Attachment implements Serializable {
	/**
	 * Keeps earlier serialized instances readable while unchanged.
	 */
	private static final long serialVersionUID = 7175854519269L;

	private String fileId;
	private String fileName;
	private String filePath;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
