package com.galdatec.fieldandroid.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galdatec.fieldandroid.model.AddressItem;
import com.galdatec.fieldandroid.model.BacklogCount;
import com.galdatec.fieldandroid.model.BacklogFormElement;
import com.galdatec.fieldandroid.model.BacklogItem;
import com.galdatec.fieldandroid.model.BookmarkItem;
import com.galdatec.fieldandroid.model.ConfigurationColor;
import com.galdatec.fieldandroid.model.DocumentItem;
import com.galdatec.fieldandroid.model.DocumentYearOrMonth;
import com.galdatec.fieldandroid.model.EmailItem;
import com.galdatec.fieldandroid.model.ListModel;
import com.galdatec.fieldandroid.model.ListViewItem;
import com.galdatec.fieldandroid.model.MobileHomeDetail;
import com.galdatec.fieldandroid.model.MobileHomeItem;
import com.galdatec.fieldandroid.model.ModuleModel;
import com.galdatec.fieldandroid.model.ReportItem;
import com.galdatec.fieldandroid.model.ThirdUser;
import com.galdatec.fieldandroid.model.UpdateInfo;
import com.galdatec.fieldandroid.model.VideoItem;
import com.galdatec.fieldandroid.util.JSONUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton around one static HTTP client for the field API. Request paths are relative to
 * getServiceAddress(); verifyIP and uploadAttachment build their URLs themselves. Results go to a
 * FieldClientCallBack, and each call decides whether a status code is passed along.
 */
public class FieldClient {
	public final static String K_PATH_IP = "configuration/IP";
	private final static String K_PATH_GET_THIRDUSER = "settings";
	public final static String K_PATH_POST_THIRDUSER = "settings/batchSignins";
	public final static String K_PATH_GET_PUSHID = "settings/pushid";
	public final static String K_PATH_GET_RESOURCESVERSION = "settings/system/info";
	public final static String K_PATH_GET_CONFIGURATION_COLORS = "configuration/colors";
	/**
	 * Preference key, under SHARED_PREFERENCE_NAME, for the text placed between the scheme and
	 * URLSuffix. A blank value means BASE_URL is used.
	 */
	public static final String ServerAddress = "server_address2";
	public static final String use_ssl_protocol = "use_ssl_protocol";
	public final static String SHARED_PREFERENCE_NAME = "client_preferences";
	public static final String http = "http://";
	public static final String https = "https://";

	public static final String URLSuffix = "/field/api/v1/";
	public final static String BASE_URL = "http://field-server.example:8088/field/api/v1/";
	/**
	 * Static, so every instance and request shares one token. It stays empty until a login
	 * succeeds.
	 */
	private static String TOKEN = "";
	private static FieldClient instance = null;
	/**
	 * One client serves every instance and every request. Headers added to it stay on it, so
	 * anything set for one call also goes out with the calls that follow.
	 */
	private static AsyncHttpClient client = new RetainingHttpClient();
	private Context mContext;
	private final String TAG = "FieldClient";

	private FieldClient(Context context) {
		// 20 seconds, in milliseconds. It is set on the static client, so it applies to every
		// request that client sends.
		client.setTimeout(1000 * 20);
		mContext = context;
	}

	public static FieldClient getInstance(Context context) {
		// The first context passed is kept for the life of the process. Later calls ignore their
		// argument.
		if (instance == null) {
			instance = new FieldClient(context);
		}
		return instance;
	}

	public String getToken() {
		return TOKEN;
	}

	public String getServiceAddress() {
		SharedPreferences settings = mContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		String serverAddress = settings.getString(ServerAddress, "");
		String baseUrl = BASE_URL;
		// A blank or whitespace-only stored address falls back to BASE_URL. A non-blank one is
		// used exactly as stored, untrimmed.
		if (serverAddress.trim().length() > 0) {
			// SSL is on unless the preference has been saved as false.
			boolean useSslProtocol = settings.getBoolean(use_ssl_protocol, true);
			if (useSslProtocol) {
				baseUrl = https + serverAddress + URLSuffix;
			} else {
				baseUrl = http + serverAddress + URLSuffix;
			}
		}

		return baseUrl;
	}

	public String getAbsoluteURL(String relativeURL) {
		// Paths are appended with no separator, and every base ends in "/", so relative paths must
		// not start with one.
		String absoluteURL = getServiceAddress() + relativeURL;
		Log.v(TAG, absoluteURL);
		return absoluteURL;
	}

	private void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		Log.d(TAG, "TOKEN set==" + (TOKEN.length() > 0));
		String absoluteURL = getAbsoluteURL(url);
		// The shared client keeps added headers for every later request, so each call sets the
		// authentication header again just before sending. It then carries whatever TOKEN holds at
		// that moment, which is the empty string before a login succeeds.
		client.addHeader(K_AUTHENTICATION, TOKEN);

		client.get(absoluteURL, params, responseHandler);

	}

	private void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String absoluteURL = getAbsoluteURL(url);
		client.addHeader(K_AUTHENTICATION, TOKEN);

		client.post(absoluteURL, params, responseHandler);
	}

	private void post(String url, Header[] headers, HttpEntity httpEntity, AsyncHttpResponseHandler responseHandler) {
		String absoluteURL = getAbsoluteURL(url);
		client.addHeader(K_AUTHENTICATION, TOKEN);

		// The context and content type are null. The given headers apply to this request only, and
		// the entity is sent as the body.
		client.post(null, absoluteURL, headers, httpEntity, null, responseHandler);
	}

	private void put(String url, RequestParams params, HttpEntity httpEntity, String contentType,
			AsyncHttpResponseHandler responseHandler) {
		String absoluteURL = getAbsoluteURL(url);
		client.addHeader(K_AUTHENTICATION, TOKEN);

		client.put(null, absoluteURL, httpEntity, contentType, responseHandler);
	}

	/**
	 * Sends a DELETE request to an already absolute URL.
	 * 
	 * @param url
	 * @param responseHandler
	 */
	private void delete(String url, AsyncHttpResponseHandler responseHandler) {
		client.addHeader(K_AUTHENTICATION, TOKEN);

		client.delete(url, responseHandler);
	}

	private final static String K_PATH_LOGIN = "device/login";
	private final static String K_PATH_SIGNUP = "device/signup";
	public final static String K_AUTHENTICATION = "authentication";
	private final static String K_PATH_LOGOUT = "device/logout";
	private final static String K_PATH_TOKEN = "device/validator/token";
	private final static String K_PATH_GET_UPDATE = "update";
	private final static String K_PATH_GET_WEBVIEW = "webView";
	/**
	 * Saving and deleting a bookmark use the same path and differ only in HTTP method.
	 */
	private final static String K_PATH_GET_SAVELINK = "link/link";
	private final static String K_PATH_GET_DELETELINK = "link/link";
	private final static String K_PATH_GET_LINK_LIST = "link";
	private final static String K_PATH_GET_MobilePortal_List = "mobilehome/list";
	private final static String K_PATH_GET_MobilePortal_Detail = "mobilehome/detail";
	private final static String K_PATH_GET_MobilePortal_ByYear = "mobilehome/listYear";
	private final static String K_PATH_GET_MobilePortal_ByMonth = "mobilehome/listMonth";
	public final static String K_DATA = "data";
	public final static String K_DATA_COLOR = "color";
	public final static String K_DATA_PUSHID = "pushid";
	public final static String K_DATA_PICTURE = "picture";
	public final static String K_PAGE_NUMBER = "pageNumber";
	public final static String K_PAGE_SIZE = "pageSize";
	public final static String K_START_DATE = "startDate";
	public final static String K_END_DATE = "endDate";
	public final static String K_HOMETYPE = "homeType";
	public final static String K_LOCATION_TYPE = "locationType";
	public final static String K_START_TIME = "startTime";
	public final static String K_END_TIME = "endTime";
	public final static String K_BACKLOG_TITLE = "backlogTitle";
	public final static String K_DOCUMENT_TITLE = "documentTitle";
	public final static String K_BACKLOG_RESULT = "backlogResult";
	public final static String K_BACKLOG_STATUS = "handleStatus";
	public final static String K_BACKLOG_ID = "backlogId";
	public final static String K_BACKLOG_COMMENT = "backlogComment";
	public final static String K_CONTENT = "content";
	public static final String K_SEARCH = "search";

	public static final String K_CLIENT_APPLICATIONIDENTIFIER = "applicationIdentifier";
	public static final String K_CLIENT_VERSION = "clientVersion";
	public static final String K_CLIENT_PUSHNOTIFICATIONIDENTIFIER = "pushNotificationIdentifier";
	public static final String K_CLIENT_PLATFORM = "platform";
	public static final String K_CLIENT_PLATFORMVERSION = "platformVersion";
	public static final String K_DATA_RESOURCESVERSION = "resourcesVersion";

	public static final String K_PLATFORM_HANDSET = "AndroidPhone";
	public static final String K_PLATFORM_TABLET = "AndroidPad";

	public static final String K_LOGIN_USERNAME = "name";
	public static final String K_LOGIN_PASSWORD = "password";
	public static final String K_LOGIN_DEVICENAME = "deviceName";
	public static final String K_LOGIN_DEVICE_TOKEN = "deviceToken";
	public static final String K_LOGIN_MAC = "mac";
	public static final String K_LOGIN_UUID = "uuid";

	private static final String K_BACKLOGS_SEARCH_LIST = "backlogs/search";

	private static final String K_BACK_LOG_EXPRESSION = "backlogUsefulExpressions";

	private final static String K_PATH_GET_BACKLOG_LIST = "backlogs";
	private final static String K_PATH_GET_BACKLOGCOUNT = "backlogs/backlogCount";
	private final static String K_PATH_PUT_BACKLOG_LIST = "backlogs/batchApproval";
	/**
	 * String.format fills %s with the id.
	 */
	private final static String K_PATH_GET_BACKLOG_INFO = "backlogs/%s";

	public static final String K_URL = "url";

	public static final String K_MODULE_ID = "moduleId";
	public static final String K_NODE_ID = "nodeId";
	public static final String K_HAS_CHILDREN = "hasChildren";

	public static final String EMPTY_STRING = "";

	private final static String K_PATH_GET_MODULE_LIST = "modules";
	private final static String K_PATH_GET_REPORT_LIST = "reports";
	private final static String K_PATH_GET_REPORT_SEARCH_LIST = "reports/search";
	private final static String K_PATH_GET_REPORT_DATA = "reports/%s";
	private final static String K_PATH_GET_ADDRESS_LIST = "addresses";
	private final static String K_PATH_GET_DOCUMENT_LIST = "documents";
	private final static String K_PATH_GET_DOCUMENT_DETAIL = "documents/detailDocument";
	private final static String K_PATH_GET_LISTVIEW_LIST = "listViews";
	private final static String K_PATH_GET_DOCUMENT__SEARCH_LIST = "documents/search";
	private final static String K_PATH_GET_DOCUMENT_INFO = "documents/%s";
	public static final String K_TOTAL_ELEMENTS = "totalElements";
	public static final String K_FIRST_PAGE = "firstPage";
	public static final String K_LAST_PAGE = "lastPage";
	public static final String K_TOTAL_PAGES = "totalPages";
	public static final String K_NUM_OF_ELEMENTS = "numberOfElements";
	public static final String K_DATE = "date";
	public static final String K_REPORT_TABLE_ID = "reprotTableId";
	public static final String K_NEW_ROW_NUM = "newRowNumber";
	public static final String K_REPORT_TABLE_TITLE = "reportTableTitle";
	public static final String K_VIDEO_TITLE = "videoTitle";

	public static final String K_EMAILS = "emails";
	public static final String K_NAME = "userName";
	public static final String K_DEVICE = "device";
	public static final String K_PHONES = "phones";

	public static final String K_ID = "id";
	public static final String K_OS_VERSION = "osVersion";

	public static final String K_USER_ID = "userId";

	// Signin API Values
	private static final String K_PATH_SIGN_IN_LOCATION_LIST = "sign/locations";
	private static final String K_PATH_SIGN_OUT = "sign/signout";
	/**
	 * Also used for the history lookup: POST signs in, GET lists past sign-ins.
	 */
	private static final String K_PATH_SIGN_IN = "sign/signins";
	public static final String K_SIGN_IN_LOCATION = "signLocation";
	public static final String K_SIGN_IN_LOCATION_ID = "signLocationId";
	public static final String K_SIGN_IN_LOCATION_NAME = "locationName";
	public static final String K_SIGN_IN_DATE = "signInDate";
	public static final String K_SIGN_OUT_DATE = "signOutDate";
	public static final String K_SIGN_IN_TYPE = "signInType";
	public static final String SIGN_IN_TYPE_STATIC = "SIGN_TYPE_STATIC";
	public static final String SIGN_IN_TYPE_DYNAMIC = "SIGN_TYPE_DYNAMIC";
	public static final String K_SIGN_OUT_TYPE = "signOutType";
	public static final String K_SIGN_IN_X = "signInX";
	public static final String K_SIGN_IN_Y = "signInY";
	public static final String K_SIGN_IN_Z = "signInZ";
	public static final String K_SIGN_OUT_X = "signOutX";
	public static final String K_SIGN_OUT_Y = "signOutY";
	public static final String K_SIGN_OUT_Z = "signOutZ";
	public static final String K_SIGN_IN_STATUS = "signInStatus";
	public static final String K_SIGN_IN_COMMENT = "signInComment";
	public static final String K_SIGN_OUT_COMMENT = "signOutComment";
	public static final String K_SIGN_IN_ID = "signInId";
	public static final String K_SIGN_OUT = "signOut";

	// Video API Values
	private static final String K_PATH_VIDEO = "videos";

	// Mail API Values
	private static final String K_PATH_MAIL = "mails";
	private static final String K_PATH_MAIL_DETAIL = "mails/detail";
	private static final String K_PATH_MAIL_UPLOAD_ATTACH = "http://upload-server.example:8080/file-upload?isFlex=true&flexUserId=1&fileTypeId=0";
	public static final String K_MAIL_ID = "mailId";

	public static final String K_MAIL_USER_ID = "userId";
	public static final String K_MAIL_STATUS = "mailStatus";
	public static final String K_MAIL_RECEIVER_ADDRESS = "receiverAddresses";
	public static final String K_MAIL_RECEIVER_NAMES = "receiverNames";
	public static final String K_MAIL_COPY_TO_ADDRESS = "copyToAddresses";
	public static final String K_MAIL_COPY_TO_NAMES = "copyToNames";
	public static final String K_MAIL_SUBJECT = "subject";
	public static final String K_MAIL_TITLE = "title";
	public static final String K_MAIL_CONTENT = "content";
	public static final String K_MAIL_READ_FLAG = "readFlag";
	public static final String K_MAIL_REPLY_FLAG = "replyFlag";
	public static final String K_MAIL_ATTACH_FILES = "attachFiles";
	public static final String K_MAIL_ATTACHMENT_TOTAL_BYTES = "totalBytes";

	public static final String K_MAIL_ATTACHMENT_FILE = "file";
	public static final String K_MAIL_ATTACHMENT_FILE_NAME = "fileName";
	public static final String K_MAIL_ATTACHMENT_FILE_CATEGORY = "file_cat";
	public static final String K_MAIL_ATTACHMENT_FILE_SIZE = "size";
	public static final String K_MAIL_ATTACHMENT_FILE_PATH = "filePath";

	public static final String K_MAIL_ATTACHMENT_NOTE = "note";
	public static final String K_MAIL_ATTACHMENT_FILE_ID = "fileId";

	public static final String K_MAIL_FILE_IDS = "fileIds";
	public static final String K_MAIL_FILE_NAMES = "fileNames";
	public static final String K_MAIL_SENDER_NAME = "senderName";
	public static final String K_MAIL_SENDER_ADDRESS = "senderAddresses";
	public static final String K_MAIL_SEND_TIME = "sendTime";
	public static final String K_MAIL_IMPORTANT_FLAG = "importantFlag";

	/**
	 * register action
	 * 
	 * 地址：http://[server]/field/api/v1/device/signup
	 * @param params
	 * @param callBack
	 */
	public void signup(RequestParams params, final FieldClientCallBack callBack) {
		// The response object goes to the caller unchanged in both outcomes.
		post(K_PATH_SIGNUP, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				callBack.fieldClientSuccess(jsonObject);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(errorResponse);
			}
		});

	}

	/**
	 * login. Then the most of the services could work, because the request
	 * header contains a authentication.
	 * 
	 * @param params
	 * @param callBack
	 */
	public void login(RequestParams params, final FieldClientCallBack callBack) {
		// Clearing first means a rejected or failed login leaves no earlier token in use.
		TOKEN = "";
		post(K_PATH_LOGIN, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				Log.v(TAG, "login onSuccess statusCode = " + statusCode);
				try {
					// The data field holds a JSON string rather than an object, so it is parsed a
					// second time.
					String loginJson = jsonObject.getString(K_DATA);
					JSONObject loginJsonObject = new JSONObject(loginJson);
					String rCode = loginJsonObject.getString("StatusCode");
					// Only the exact status "OK" counts as success. The token is taken from the
					// ChineseMessage field of that same inner object.
					if (rCode.equals("OK")) {
						TOKEN = loginJsonObject.getString("ChineseMessage");
						callBack.fieldClientSuccess(statusCode, loginJsonObject);
					} else {
						callBack.fieldClientFailed(loginJsonObject);
					}
					Log.v(TAG, "token set==" + (TOKEN.length() > 0));
				} catch (JSONException e) {
					e.printStackTrace();
					callBack.fieldClientFailed(null);
				}

			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				Log.v(TAG, "login onFailure jsonObject = " + errorResponse);
				try {
					// As on success, the error body carries its detail as a JSON string under
					// data. A body that cannot be parsed reaches the caller as null.
					String rstr = errorResponse != null ? errorResponse.getString(K_DATA) : EMPTY_STRING;
					JSONObject responseObject = new JSONObject(rstr);
					callBack.fieldClientFailed(responseObject);
				} catch (JSONException e1) {
					e1.printStackTrace();
					callBack.fieldClientFailed(null);
				}

			}
		});
	}

	/**
	 * logout
	 */
	public void logout() {
		String absoluteURL = getAbsoluteURL(K_PATH_LOGOUT);
		client.addHeader(K_AUTHENTICATION, TOKEN);

		client.get(absoluteURL, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {

			}
		});

	}

	/**
	 * Verify token
	 */
	public void verifyToken(final FieldClientCallBack callBack) {
		get(K_PATH_TOKEN, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				Boolean isValide = false;
				try {
					// A missing or non-boolean data field counts as an invalid token.
					isValide = jsonObject.getBoolean(K_DATA);
				} catch (JSONException e) {
					e.printStackTrace();
					isValide = false;
				}
				Log.d(TAG, "verifyToken==" + isValide);
				callBack.fieldClientSuccess(isValide);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				// Any HTTP or network failure is reported as false, the same value an invalid
				// token gives.
				callBack.fieldClientFailed(false);
			}
		});

	}

	/**
	 * get resources version
	 * 
	 * @param params
	 * @param callBack
	 */
	public void getResourcesVersion(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_GET_RESOURCESVERSION, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				callBack.fieldClientSuccess(jsonObject);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				// Failures reach the caller as 0, with no status code or body.
				callBack.fieldClientFailed(0);
			}
		});
	}

	/**
	 * get push id
	 * 
	 * @param params
	 * @param callBack
	 */
	public void getPushId(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_GET_PUSHID, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				String pushId = "";
				try {
					pushId = jsonObject.getString("data");
					Log.v(TAG, "pushId==" + pushId);
					callBack.fieldClientSuccess(pushId);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed("");
			}
		});
	}

	public void verifyIP(String serverAddress, RequestParams params, final FieldClientCallBack callBack) {
		String baseUrl;
		SharedPreferences settings = mContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);

		boolean useSslProtocol = settings.getBoolean(use_ssl_protocol, true);
		if (useSslProtocol) {
			baseUrl = https + serverAddress + URLSuffix + K_PATH_IP;
		} else {
			baseUrl = http + serverAddress + URLSuffix + K_PATH_IP;
		}
		Log.d("verifyIP", baseUrl);
		// No authentication header is added here, but the shared client still sends any it already
		// holds. The raw body goes to the callback as text in both outcomes.
		client.get(baseUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				callBack.fieldClientSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				callBack.fieldClientFailed(content);
			}
		});
	}

	/**
	 * get third user info
	 * 
	 * @param callBack
	 */
	public void getThirdUserInfo(final FieldClientCallBack callBack) {
		get(K_PATH_GET_THIRDUSER, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONArray jsonArray) {
				List<ThirdUser> moduleModelList = new ArrayList<ThirdUser>();
				// Elements that are not JSON objects are skipped, so the list can be shorter than
				// the array. An empty array yields an empty list.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = null;
					try {
						jsonObject = jsonArray.getJSONObject(i);
						Gson gson = new Gson();
						ThirdUser moduleModel = gson.fromJson(jsonObject.toString(), ThirdUser.class);
						moduleModelList.add(moduleModel);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				callBack.fieldClientSuccess(statusCode, moduleModelList);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	public void postThirdUserInfo(HttpEntity httpEntity, final FieldClientCallBack callBack) {
		// JSON headers go with this request alone, not onto the shared client's later form posts.
		Header[] json = { new BasicHeader("Accept", "application/json"), new BasicHeader("Content-Type", "application/json") };
		post(K_PATH_POST_THIRDUSER, json, httpEntity, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String jsonData) {
				String strData = null;
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					// Only the data field reaches the caller. If the body is not JSON or lacks
					// data, the caller gets null.
					strData = jsonObject.getString(K_DATA);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callBack.fieldClientSuccess(strData);
			}

			@Override
			public void onFailure(Throwable error, String jsonData) {
				// An error body without a readable data field likewise reaches the caller as null.
				String strData = null;
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					strData = jsonObject.getString(K_DATA);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callBack.fieldClientFailed(strData);
			}
		});
	}

	/**
	 * retrieve Module List
	 * 
	 * @param callBack
	 */
	public void getModuleList(final FieldClientCallBack callBack) {
		get(K_PATH_GET_MODULE_LIST, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONArray jsonArray) {
				List<ModuleModel> moduleModelList = new ArrayList<ModuleModel>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = null;
					try {
						jsonObject = jsonArray.getJSONObject(i);
						Gson gson = new Gson();
						ModuleModel moduleModel = gson.fromJson(jsonObject.toString(), ModuleModel.class);
						// parseDecs runs on each model before it is added, so callers receive
						// models it has already processed.
						moduleModel.parseDecs();
						moduleModelList.add(moduleModel);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				callBack.fieldClientSuccess(statusCode, moduleModelList);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	// get modules new row number
	public void getModulesNewRowNumber(final FieldClientCallBack callBack) {
		get(K_PATH_GET_BACKLOGCOUNT, null, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONArray response) {
				// This is the same endpoint as getBacklogCount, but the array is passed through
				// unparsed.
				callBack.fieldClientSuccess(statusCode, response);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	/**
	 * approve or deny a list of Backlogs （提交审批）
	 * 
	 * @param callBack
	 */
	public void putBacklogList(RequestParams params, HttpEntity httpEntity, String contentType,
			final FieldClientCallBack callBack) {
		put(K_PATH_PUT_BACKLOG_LIST, params, httpEntity, contentType, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				callBack.fieldClientSuccess(response);
			}

			// The caller receives the error body with no status code.
			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(errorResponse);
			}

		});

	}

	// retrieve backlogs with new row number
	public void getBacklogCount(final FieldClientCallBack callBack) {
		get(K_PATH_GET_BACKLOGCOUNT, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONArray jsonArray) {
				List<BacklogCount> moduleModelList = new ArrayList<BacklogCount>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = null;
					try {
						jsonObject = jsonArray.getJSONObject(i);
						Gson gson = new Gson();
						BacklogCount moduleModel = gson.fromJson(jsonObject.toString(), BacklogCount.class);
						moduleModelList.add(moduleModel);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				callBack.fieldClientSuccess(statusCode, moduleModelList);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	// update
	public void update(String appName, String osVersion, String clientVersion, String platform,
			final FieldClientCallBack callBack) {
		String absoluteURL = getAbsoluteURL(K_PATH_GET_UPDATE);
		// These three headers stay on the shared client after this call and are sent with every
		// later request as well.
		client.addHeader(K_OS_VERSION, osVersion);
		client.addHeader(K_CLIENT_VERSION, clientVersion);
		client.addHeader(K_CLIENT_PLATFORM, platform);
		// K_APPNAME already holds the "?", so the result is like
		// ".../field/api/v1/update?appName=field". appName is appended unencoded.
		client.get(absoluteURL + K_APPNAME + appName, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// Dates in the reply are read with the long date pattern, as in the other list
				// calls that pass it.
				final UpdateInfo updateInfo = JSONUtils.fromJson(jsonObject.toString(),
						new TypeToken<UpdateInfo>() {
						}, "LONG_DATE_PATTERN");
				callBack.fieldClientSuccess(updateInfo);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	/**
	 * Holds the "?" that starts the query string, so it is appended straight after the path.
	 */
	public static final String K_APPNAME = "?appName=";

	public void getBacklogList(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_GET_BACKLOG_LIST, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				final ListModel<BacklogItem> backlogs = JSONUtils.fromJson(jsonObject.toString(),
						new TypeToken<ListModel<BacklogItem>>() {
						}, "LONG_DATE_PATTERN");
				callBack.fieldClientSuccess(statusCode, backlogs);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	public void getWebView(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_GET_WEBVIEW, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				String url = "";
				try {
					url = jsonObject.getString("data");
					Log.v(TAG, "url==" + url);
					callBack.fieldClientSuccess(url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	public void insertBookmark(RequestParams params, final FieldClientCallBack callBack) {
		post(K_PATH_GET_SAVELINK, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				callBack.fieldClientSuccess(statusCode, jsonObject);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	public void getBookmarkList(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_GET_LINK_LIST, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				final ListModel<BookmarkItem> listModel = JSONUtils.fromJson(jsonObject.toString(),
						new TypeToken<ListModel<BookmarkItem>>() {
						}, "LONG_DATE_PATTERN");
				callBack.fieldClientSuccess(statusCode, listModel);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	public void getMobilePortalList(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_GET_MobilePortal_List, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				final ListModel<MobileHomeItem> listModel = JSONUtils.fromJson(jsonObject.toString(),
						new TypeToken<ListModel<MobileHomeItem>>() {
						}, "LONG_DATE_PATTERN");
				callBack.fieldClientSuccess(statusCode, listModel);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	public void getMobilePortalDetail(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_GET_MobilePortal_Detail, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				callBack.fieldClientSuccess(statusCode, jsonObject);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	/**
	 * get mobile portal detail parsed into a model
	 * 
	 * @param params
	 * @param callBack
	 */
	public void getMobilePortalDetail_s(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_GET_MobilePortal_Detail, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				final MobileHomeDetail mobilehomedetail = JSONUtils.fromJson(jsonObject.toString(),
						new TypeToken<MobileHomeDetail>() {
						}, "LONG_DATE_PATTERN");
				callBack.fieldClientSuccess(statusCode, mobilehomedetail);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	public void getMobilePortalByYear(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_GET_MobilePortal_ByYear, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				final ListModel<DocumentYearOrMonth> listModel = JSONUtils.fromJson(jsonObject.toString(),
						new TypeToken<ListModel<DocumentYearOrMonth>>() {
						}, "LONG_DATE_PATTERN");
				// Unlike most list calls, neither outcome here passes a status code.
				callBack.fieldClientSuccess(listModel);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(errorResponse);
			}
		});
	}

	public void getMobilePortalByMonth(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_GET_MobilePortal_ByMonth, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				final ListModel<DocumentYearOrMonth> listModel = JSONUtils.fromJson(jsonObject.toString(),
						new TypeToken<ListModel<DocumentYearOrMonth>>() {
						}, "LONG_DATE_PATTERN");
				// Same shape as the by-year call, with no status code passed in either outcome.
				callBack.fieldClientSuccess(listModel);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(errorResponse);
			}
		});
	}

	/**
	 * Delete bookmark by bookmark id
	 * @param params
	 * @param callBack
	 */
	public void deleteBookmarkById(RequestParams params, final FieldClientCallBack callBack) {
		String paramsString = EMPTY_STRING;
		if (params != null) {
			paramsString = params.toString();
		}
		// RequestParams renders as key=value pairs joined by "&". For example, "id=7" gives
		// ".../link/link?id=7". With null params the URL ends in a bare "?".
		String absoluteURL = getAbsoluteURL(K_PATH_GET_DELETELINK).trim() + "?" + paramsString;

		// The URL is already complete here, which is what delete expects.
		delete(absoluteURL, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				// Only the status code reaches the caller on success.
				callBack.fieldClientSuccess(statusCode);

			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});

	}

	/**
	 * search backlog
	 * @param params
	 * @param callBack
	 */
	public void getBacklogListSearch(RequestParams params, final FieldClientCallBack callBack) {
		get(K_BACKLOGS_SEARCH_LIST, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				final ListModel<BacklogItem> backlogs = JSONUtils.fromJson(jsonObject.toString(),
						new TypeToken<ListModel<BacklogItem>>() {
						}, "LONG_DATE_PATTERN");
				callBack.fieldClientSuccess(statusCode, backlogs);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	/**
	 * Requests "backlogs/<id>", so id "42" gives "backlogs/42". The id is inserted as given, and
	 * the reply is a bare array of form elements.
	 */
	public void getBacklogInfoById(String id, final FieldClientCallBack callBack) {
		get(String.format(K_PATH_GET_BACKLOG_INFO, id), null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray jsonArray) {
				final ArrayList<BacklogFormElement> list = JSONUtils.fromJson(jsonArray.toString(),
						new TypeToken<ArrayList<BacklogFormElement>>() {
						});
				callBack.fieldClientSuccess(list);
			}

			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	public void getBacklogUsefulExpression(final FieldClientCallBack callBack) {
		get(K_BACK_LOG_EXPRESSION, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray jsonArray) {
				callBack.fieldClientSuccess(jsonArray);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	// report APIs
	public void getReportList(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_GET_REPORT_LIST, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				ListModel<ReportItem> backlogs = JSONUtils.fromJson(jsonObject.toString(),
						new TypeToken<ListModel<ReportItem>>() {
						});
				callBack.fieldClientSuccess(backlogs);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	public void getReportSearchList(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_GET_REPORT_SEARCH_LIST, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {

				final ListModel<ReportItem> backlogs = JSONUtils.fromJson(jsonObject.toString(),
						new TypeToken<ListModel<ReportItem>>() {
						});
				callBack.fieldClientSuccess(backlogs);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	/**
	 * Same pattern for reports: id "7" requests "reports/7".
	 */
	public void getReportDataByID(String id, RequestParams params, final FieldClientCallBack callBack) {
		get(String.format(K_PATH_GET_REPORT_DATA, id), params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				callBack.fieldClientSuccess(jsonObject);
			}

			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	public void getAddressList(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_GET_ADDRESS_LIST, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				final ListModel<AddressItem> address = JSONUtils.fromJson(jsonObject.toString(),
						new TypeToken<ListModel<AddressItem>>() {
						});
				callBack.fieldClientSuccess(address);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	public void getConfigurationColors(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_GET_CONFIGURATION_COLORS, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// Logs the raw body before parsing.
				Log.d(TAG, "getConfigurationColors-success-"
						+ (jsonObject == null ? "jsonObject=null" : jsonObject.toString()));
				final ListModel<ConfigurationColor> address = JSONUtils.fromJson(jsonObject.toString(),
						new TypeToken<ListModel<ConfigurationColor>>() {
						});
				callBack.fieldClientSuccess(address);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				Log.d(TAG, "getConfigurationColors-Failure-"
						+ (errorResponse == null ? "jsonObject=null" : errorResponse.toString()));
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	public void getDocumentList(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_GET_DOCUMENT_LIST, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				final ListModel<DocumentItem> docs = JSONUtils.fromJson(jsonObject.toString(),
						new TypeToken<ListModel<DocumentItem>>() {
						});
				callBack.fieldClientSuccess(docs);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	public void getDocumentByUserId(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_GET_DOCUMENT_DETAIL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// The parsed document is the whole response object, not a list page.
				jsonObject.toString();
				final DocumentItem docs = JSONUtils.fromJson(jsonObject.toString(), new TypeToken<DocumentItem>() {
				});
				callBack.fieldClientSuccess(docs);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	public void getListViewList(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_GET_LISTVIEW_LIST, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				final ListModel<ListViewItem> docs = JSONUtils.fromJson(jsonObject.toString(),
						new TypeToken<ListModel<ListViewItem>>() {
						});
				callBack.fieldClientSuccess(docs);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	/**
	 * Same pattern for documents: id "7" requests "documents/7". The raw object goes to the
	 * caller.
	 */
	public void getInfoById(String id, final FieldClientCallBack callBack) {
		get(String.format(K_PATH_GET_DOCUMENT_INFO, id), null, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				callBack.fieldClientSuccess(jsonObject);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}

		});
	}

	/**
	 * search document
	 * @param params
	 * @param callBack
	 */
	public void getDocumentSearchList(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_GET_DOCUMENT__SEARCH_LIST, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				final ListModel<DocumentItem> docs = JSONUtils.fromJson(jsonObject.toString(),
						new TypeToken<ListModel<DocumentItem>>() {
						});
				callBack.fieldClientSuccess(docs);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	/**
	 * get signin location List
	 * @param params
	 * @param callBack
	 */
	public void getSignInLocations(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_SIGN_IN_LOCATION_LIST, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray jsonArray) {
				callBack.fieldClientSuccess(jsonArray);
			}

			@Override
			public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	/**
	 * Signin API
	 * @param params
	 * @param callBack
	 */
	public void signIn(RequestParams params, final FieldClientCallBack callBack) {
		post(K_PATH_SIGN_IN, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				// The base handler runs first, then the caller receives the whole response object.
				super.onSuccess(statusCode, jsonObject);
				callBack.fieldClientSuccess(jsonObject);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	/**
	 * get sign in history
	 * @param params
	 * @param callBack
	 */
	public void getSignInHistory(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_SIGN_IN, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				callBack.fieldClientSuccess(jsonObject);
			}

			@Override
			public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	/**
	 * signout API
	 * @param params
	 * @param callBack
	 */
	public void signOut(RequestParams params, final FieldClientCallBack callBack) {
		post(K_PATH_SIGN_OUT, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// The response body is dropped, and success reaches the caller as null.
				callBack.fieldClientSuccess(null);
			}

			@Override
			public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	/**
	 * get video list
	 * @param params
	 * @param callBack
	 */
	public void getVideoList(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_VIDEO, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				final ListModel<VideoItem> list = JSONUtils.fromJson(jsonObject.toString(),
						new TypeToken<ListModel<VideoItem>>() {
						});
				callBack.fieldClientSuccess(list);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	/**
	 * retrieve mails
	 */
	public void getMailList(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_MAIL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				callBack.fieldClientSuccess(jsonObject);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	/**
	 * Blocks the calling thread until the request finishes, using a client of its own rather than
	 * the shared one. On any failure response[0] stays null, and that null is what is handed to
	 * the parser.
	 */
	public ListModel<EmailItem> getMailListSync(RequestParams params) {
		String absoluteURL = getAbsoluteURL(K_PATH_MAIL);
		SyncHttpClient httpClient = new RetainingHttpClient.Sync();
		// A one-element array, because the anonymous handler cannot assign to a local variable.
		final String[] response = new String[1];

		// The fresh client starts with no headers, so the token is added here.
		httpClient.addHeader(K_AUTHENTICATION, TOKEN);
		httpClient.get(absoluteURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				response[0] = content;
			}
		});
		String result = response[0];

		return JSONUtils.fromJson(result, new TypeToken<ListModel<EmailItem>>() {
		}, "LONG_DATE_PATTERN");
	}

	/**
	 * retrieve mail detail
	 */
	public void getMailDetail(RequestParams params, final FieldClientCallBack callBack) {
		get(K_PATH_MAIL_DETAIL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				callBack.fieldClientSuccess(jsonObject);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}

	/**
	 * Same as getMailListSync, but returns the one mail described by params.
	 */
	public EmailItem getMailDetailSync(RequestParams params) {
		String absoluteURL = getAbsoluteURL(K_PATH_MAIL_DETAIL);
		SyncHttpClient httpClient = new RetainingHttpClient.Sync();
		final String[] response = new String[1];

		// The fresh client starts with no headers, so the token is added here.
		httpClient.addHeader(K_AUTHENTICATION, TOKEN);
		httpClient.get(absoluteURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				response[0] = content;
			}
		});
		String result = response[0];

		return JSONUtils.fromJson(result, new TypeToken<EmailItem>() {
		}, "LONG_DATE_PATTERN");
	}

	/**
	 * send mail
	 */
	public void sendMail(RequestParams params, final FieldClientCallBack callBack) {

		post(K_PATH_MAIL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				callBack.fieldClientSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				callBack.fieldClientFailed(content);
			}
		});
	}

	// send mail
	public boolean sendMailSync(RequestParams params) {
		String absoluteURL = getAbsoluteURL(K_PATH_MAIL);
		SyncHttpClient httpClient = new RetainingHttpClient.Sync();
		// A one-element array, so the handler can record success for the caller.
		final boolean[] sent = new boolean[1];

		httpClient.addHeader(K_AUTHENTICATION, TOKEN);
		httpClient.post(absoluteURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				sent[0] = true;
			}
		});
		// This stays false unless the success handler ran, so any failure returns false.
		return sent[0];

	}

	/**
	 * upload mail attachment
	 * @param params
	 * @param callBack
	 */
	public void uploadAttachment(RequestParams params, final FieldClientCallBack callBack) {
		String absoluteURL = K_PATH_MAIL_UPLOAD_ATTACH;
		// The upload server has an address of its own, so it is not put after the portal's.
		client.addHeader(K_AUTHENTICATION, TOKEN);
		// The token from the portal login is sent to this server as well.
		client.post(absoluteURL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				callBack.fieldClientSuccess(jsonObject);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				callBack.fieldClientFailed(statusCode, errorResponse);
			}
		});
	}
}
