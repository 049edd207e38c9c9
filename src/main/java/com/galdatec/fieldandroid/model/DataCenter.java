/*
 * Process-wide holder of the module list, created eagerly once when the class loads, with lookups
 * of a module's id or root id by URI. The list is whatever was last passed to setModuleModelList,
 * and both lookups read it directly.
 */
package com.galdatec.fieldandroid.model;

import android.content.Context;

import java.util.List;

//数据存放中心
public class DataCenter {
	private DataCenter(){
		
	}
	private static DataCenter dataCenter=new DataCenter();
	
	public static DataCenter getInstance(){
		return dataCenter;
		
	}

	private List<ModuleModel> moduleModelList;

	public List<ModuleModel> getModuleModelList() {
		return moduleModelList;
	}

	public void setModuleModelList(List<ModuleModel> moduleModelList) {
		this.moduleModelList = moduleModelList;
	}

	/**
	 * Returns the id of the first module whose URI equals uri, or "" when the list is null or
	 * nothing matches; uri must be non-null once the list has entries.
	 */
	public String getModuleIdByURIForEmail(Context context, String uri) {
		if (getModuleModelList() != null) {
			for (ModuleModel module : getModuleModelList()) {
				if (uri.equals(module.getUri())) {
					return module.getId();
				}
			}
		}
		return "";
	}

	public String getRootIdByURIForEmail(Context context, String uri) {
		if (getModuleModelList() != null) {
			for (ModuleModel module : getModuleModelList()) {
				if (uri.equals(module.getUri())) {
					return module.getRootId();
				}
			}
		}
		return "";
	}
}
