/*
 * Serializable record of one named image: its source URL, raw image bytes, an update time and a
 * new-item flag.
 */
package com.gartetro.field.pad.model;

import java.io.Serializable;

public class Drawable implements Serializable{
	private static final long serialVersionUID = -5704789127662691941L;
	
	public String url;
	public byte[] drawableByte;
	public long updatetime = 0;
	public boolean isNew = false;
	public String name;
	
	public Drawable(String name){
		this.name = name;
	}
}
