/*
 * A plain Serializable holder of one portal form field: its name, label, value and type. All are
 * Strings and are stored as given.
 */
package com.galdatec.fieldandroid.model;

import java.io.Serializable;

/**
 * One field of a backlog's form as the portal shows it.
 */
public class BacklogFormElement implements Serializable {
	private static final long serialVersionUID = 31234487875120L;

	private String name;
	private String label;
	private String value;
	/**
	 * Kept as free text; nothing in this class checks it against a fixed set of types.
	 */
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
