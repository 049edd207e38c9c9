/*
 * Video entry that implements ModuleItemBase with videoTitle as its title and nodeId as its node
 * id. The stored url is either a plain address or a JSON object, and getUrl takes the object's
 * "android" entry when it can.
 */
package com.galdatec.fieldandroid.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VideoItem extends ModuleItemBase {
	private static final long serialVersionUID = 5794038603778362468L;
	private String parentId = "0";
	private int newRowNumber = 0;
	private Boolean hasChildren = false;
	private String nodeId = "";
	private String userId = "1";
	private Date date = null;
	private String videoTitle = "";
	private String url = "";

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public int getNewRowNumber() {
		return newRowNumber;
	}

	public void setNewRowNumber(int newRowNumber) {
		this.newRowNumber = newRowNumber;
	}

	public Boolean getHasChildren() {
		return hasChildren;
	}

	public void setHasChildren(Boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	/**
	 * Example: url {"android":"a.mp4"} returns "a.mp4"; a plain address parses to a String, the
	 * cast throws ClassCastException, and the raw url comes back, as it also does for a JSON
	 * array, a missing key or a null url.
	 */
	public String getUrl() {
		String reUrl = url;
		try {
			JSONObject json = (JSONObject) parseResponse(url);
			reUrl = json.getString("android");
		} catch (Exception e) {
			reUrl = url;
			e.printStackTrace();
		}

		return reUrl;

	}

	/**
	 * Malformed text after a leading { or [ throws JSONException instead of falling back to the
	 * string.
	 */
	protected Object parseResponse(String jsonBody) throws JSONException {
		Object result = null;
		// trim the string to prevent start with blank; only text starting
		// with { or [ is parsed as JSON, anything else is returned as is
		jsonBody = jsonBody.trim();
		if (jsonBody.startsWith("{") || jsonBody.startsWith("[")) {
			result = new JSONTokener(jsonBody).nextValue();
		}
		if (result == null) {
			result = jsonBody;
		}
		return result;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getTitle() {
		return videoTitle;
	}

	@Override
	public String getModuleNodeId() {
		return nodeId;
	}

}
