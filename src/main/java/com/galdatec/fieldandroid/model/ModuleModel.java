/*
 * Module record with table and column name constants and a name that can be localized. The JSON
 * desc string is parsed by parseDecs into a Desc map keyed by lowercased language, and
 * getName(language) looks the language up there, falling back to the plain name. getDesc answers
 * null until parseDecs has succeeded, so parseDecs must run after desc is filled and before
 * localized names are requested.
 */
package com.galdatec.fieldandroid.model;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleModel extends BaseModel implements Serializable {
	public static final String TABLE = "modulemodel";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_MODULEID = "moduleId";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_URI = "uri";
	public static final String COLUMN_ROOTID = "rootId";
	public static final String COLUMN_NEWROWNUMBER = "newRowNumber";

	private static final long serialVersionUID = -6844275924358701003L;
	private int _id; // 不是moduleId
	private String name;
	private String uri;
	private String rootId;
	private String viewController;
	private String listController;
	private String detailController;
	private String navigationButtonImage;
	private String rootMenuImage;
	private String rootMenuImages;
	private Number newRowNumber;

	/**
	 * Parsed form of desc, held apart from the raw string, which has no accessor here.
	 */
	private Desc desco;

	private String phonePicture;

	private String padPicture;
	private String desc;

	public Desc getDesc() {
		return desco;
	}

	public String getPhonePicture() {
		return phonePicture;
	}

	public void setPhonePicture(String phonePicture) {
		this.phonePicture = phonePicture;
	}

	public String getPadPicture() {
		return padPicture;
	}

	public void setPadPicture(String padPicture) {
		this.padPicture = padPicture;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * Example: after parseDecs on {"language":[{"key":"EN","value":"Mail"}]}, getName("en")
	 * returns "Mail", while getName("EN") or an absent language falls back to name, because the
	 * stored keys are lowercased and the lookup key is not.
	 */
	public String getName(String language) {
		String name = this.name;
		if (notEmpty(this.getDesc())) {
			Map<String, String> noticeList = this.getDesc().language;
			name = noticeList.get(language);
			if (!notEmpty(name)) {
				name = this.name;
			}
		}
		return name;
	}

	/**
	 * Treats null, "" and the literal text "null" as empty; for a Desc only null counts, since a
	 * Desc never equals a string.
	 */
	private boolean notEmpty(Object target) {
		if (target == null || target.equals("") || target.equals("null")) {
			return false;
		}
		return true;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getRootId() {
		return rootId;
	}

	public void setRootId(String rootId) {
		this.rootId = rootId;
	}

	public String getViewController() {
		return viewController;
	}

	public void setViewController(String viewController) {
		this.viewController = viewController;
	}

	public String getListController() {
		return listController;
	}

	public void setListController(String listController) {
		this.listController = listController;
	}

	public String getDetailController() {
		return detailController;
	}

	public void setDetailController(String detailController) {
		this.detailController = detailController;
	}

	public String getNavigationButtonImage() {
		return navigationButtonImage;
	}

	public void setNavigationButtonImage(String navigationButtonImage) {
		this.navigationButtonImage = navigationButtonImage;
	}

	public String getRootMenuImage() {
		return rootMenuImage;
	}

	public void setRootMenuImage(String rootMenuImage) {
		this.rootMenuImage = rootMenuImage;
	}

	public String getRootMenuImages() {
		return rootMenuImages;
	}

	public void setRootMenuImages(String rootMenuImages) {
		this.rootMenuImages = rootMenuImages;
	}

	public Number getNewRowNumber() {
		return newRowNumber;
	}

	public void setNewRowNumber(Number newRowNumber) {
		this.newRowNumber = newRowNumber;
	}

	/**
	 * Does nothing when desc is empty, leaving any earlier desco in place. A malformed document,
	 * or an entry lacking key or value, sets desco to null, so entries already added are dropped
	 * and getName uses the plain name.
	 */
	public void parseDecs() {
		try {
			if (notEmpty(desc)) {
				desco = new Desc();
				JSONArray dObj = new JSONObject(desc).getJSONArray("language");
				for (int i = 0; i < dObj.length(); i++) {
					desco.language
							.put(dObj.getJSONObject(i).getString("key")
									.toLowerCase(),
									dObj.getJSONObject(i).getString("value"));
				}
			}
		} catch (JSONException e) {
			desco = null;
			e.printStackTrace();
		}
	}
}
