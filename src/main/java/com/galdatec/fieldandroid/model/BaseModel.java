package com.galdatec.fieldandroid.model;

import java.io.Serializable;

/**
 * Base of the portal's models: the id the portal gives each of them.
 */
public class BaseModel implements Serializable {
	/**
	 * Changing this id makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 4712006521137690453L;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
