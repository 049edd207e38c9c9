package com.galdatec.fieldandroid.email;

import java.io.Serializable;

/**
 * A mail folder: its id (Exchange), its full name and how many messages it holds.
 */
public class FolderEntity implements Serializable {
	/**
	 * Changing this id makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 32721172102041L;

	private String id;
	private String name;
	/**
	 * This is a plain int, so it reads 0 when never set.
	 */
	private int messageCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}
}
