/*
 * Abstract model that subclasses complete by supplying a display title and a module node id.
 */
package com.galdatec.fieldandroid.model;

public abstract class ModuleItemBase extends BaseModel {
	private static final long serialVersionUID = 8866854281186602288L;

	public abstract String getTitle();

	public abstract String getModuleNodeId();

}
