/*
 * Serializable map from language key to text, filled by ModuleModel.parseDecs with lowercased
 * keys; the map starts empty.
 */
package com.galdatec.fieldandroid.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Desc implements Serializable {
	private static final long serialVersionUID = 6000514516566945237L;
	public Map<String, String> language;

	public Desc() {
		language = new HashMap<String, String>();
	}
}
