/*
 * Plain holder for a device's name, pixel width, pixel height and screen size label, with a text
 * rendering.
 */
package com.gartetro.field.pad.model;

public class Device {

	public String name;
	public int width;
	public int height;
	public String screen_size;
	
	/**
	 * Builds {name:..,width:..,height:..,screen_size:..} with every value appended unquoted, so a
	 * null String field shows as null.
	 */
	public String toJson(){
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("name").append(":").append(name).append(",");
		sb.append("width").append(":").append(width).append(",");
		sb.append("height").append(":").append(height).append(",");
		sb.append("screen_size").append(":").append(screen_size);
		sb.append("}");
		return sb.toString();
	}
	
}
