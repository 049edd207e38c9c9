/*
 * Pairs the name of a skin colour with its value. Both are Strings, set and read as given.
 */
package com.galdatec.fieldandroid.model;

import java.io.Serializable;

/**
 * One colour of the skin that the portal configures.
 */
public class ConfigurationColor implements Serializable {
	private static final long serialVersionUID = 25861713094959L;

	private String name;
	/**
	 * Kept as text; nothing in this class parses it.
	 */
	private String color;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
