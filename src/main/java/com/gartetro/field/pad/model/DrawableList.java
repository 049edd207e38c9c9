/*
 * Serializable named group of Drawable entries plus a savePath prefix, to which FieldSkinUtil.save
 * appends an entry's index when it writes that entry.
 */
package com.gartetro.field.pad.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DrawableList implements Serializable{

	private static final long serialVersionUID = -3306895961143883288L;
	public String name;
	public String savePath;
	public List<Drawable> drawableClientList = new ArrayList<Drawable>();
	
	public DrawableList(String name, String savePath){
		this.name = name;
		this.savePath = savePath;
	}
	
}
