/*
 * Gathers fixed values that the app shares in one final class. These cover keys for passing data
 * between screens and for saved settings, table and folder names, the login endpoints and form
 * body, fixed Chinese status and display text, URI scheme prefixes, paging sizes, and lookup keys
 * for theme colours and pictures. Almost every member is a static constant read straight from the
 * class. The four colour ints are the only per-object state, so they are the only values that
 * differ between Constant instances.
 */
package com.gartetro.field.pad.tool;

public final class Constant {
	/**
	 * Each key from here down to RefreshModuleView has its own name as its value. The keys stay
	 * distinct as long as their names do, and renaming a constant does not change the stored text.
	 */
	public static final String FieldApplication = "FieldApplication";
	public static final String LoginActivity = "LoginActivity";
	public static final String Item = "Item";

	/**模块相关*/
	public static final String ModuleName = "ModuleName";
	public static final String ModuleId = "ModuleId";
	public static final String ModuleActivity = "ModuleActivity";
	public static final String TabModuleActivity = "TabModuleActivity";
	
	public static final String AddressItem = "AddressItem";
	public static final String BacklogItem = "BacklogItem";
	public static final String ReportItem = "ReportItem";
	public static final String DocumentItem = "DocumentItem";
	public static final String VideoItem = "VideoItem";
	public static final String ModuleItem = "ModuleItem";
	public static final String ModuleModel = "ModuleModel";
	public static final String AddLinkFragment = "AddLinkFragment";
	public static final String AddLink = "AddLink";

	public static final String RefreshModuleView = "RefreshModuleView";

	/**表名*/
	public static final String ADDRESSES = "addresses";

	/**
	 * Both are bare path segments with no separator characters, so joining them to a directory
	 * needs an explicit separator between the parts.
	 */
	public static final String SDCARD_PATH = "Field";
	public static final String SDCARD_CACHE_PATH = "cache";
	/**
	 * HTTPS endpoints; both login URLs are absolute and used as they stand.
	 */
	public static final String login_url = "https://login.example:6001/ekp/third/pda/login.jsp";
	public static final String login_validate_url = "https://validate.example/Mb_Oblogin_validate.jsp";
	
	/**
	 * The body is in form-urlencoded style: key=value pairs joined by '&'. Inside the targeturl
	 * and backurl values, %2F, %3F and %3D are the percent-encoded '/', '?' and '=', so each
	 * nested path and query stays a single field value. Any text put in place of the username or
	 * password tokens must be encoded the same way, or a '&' or '=' in it would split the body
	 * into extra fields.
	 */
	public static final String POSTDATA = "targeturl=mobilePhone%2Fmbmain.jsp&backurl=login.jsp%3Floginflag%3Dfalse&username=USERNAME_PLACEHOLDER&password=PASSWORD_PLACEHOLDER&submit.x=56&submit.y=20";
	public static final String COOKIE_QINGDAO_BEER = "cookie_qingdao_beer";

	public static final String ADDRESSFILENAME = "addressfilename";

	/**
	 * NEW_LINE is always the single character '\n', whatever the platform line separator is.
	 */
	public static final String SPACE = " ";
	public static final String NEW_LINE = "\n";

	/**号码*/
	public static final String PHONE = "phone";
	public static final String MOBILE = "mobile";
	public static final String OTHER = "other";
	/**邮箱*/
	public static final String EMAIL = "email";
	/**QQ*/
	public static final String QQ = "qq";
	public static final String ENTERPRISE_PORTAL = "enterprise_portal";
	/**MSN*/
	public static final String MSN = "msn";
	/**职位*/
	public static final String POSITIONS = "positions";
	/**电子邮箱*/
	public static final String EMAILS = "emails";

	/**
	 * The four home types use consecutive codes 0 to 3. A new type needs an unused number, or two
	 * types would compare equal.
	 */
	public static final int HOMETYPE_DOCUMENT = 0;
	public static final int HOMETYPE_NEWS = 1;
	public static final int HOMETYPE_NOTICE = 2;
	public static final int HOMETYPE_NOTIFICATION = 3;

	/**提交待办使用类型*/
	public static final String BACKLOG_SUBMIT_AGREE = "__agree__";
	public static final String BACKLOG_SUBMIT_BACK = "__back__";
	public static final String BACKLOG_SUBMIT_REJECT = "__reject__";

	/** Empty string for String concatenation functions. */
	public static final String EMPTY_STRING = "";

	/**账号明密码键*/
	public static final String EMAIL_ACCOUNT = "email_account";

	/**
	 * Each of these keys holds the lower-case form of its own name, as do the longer
	 * message-folder keys below. Two keys collide only if their names differ in case alone.
	 */
	public static final String COM_GARTETRO_FIELD_CONTENT_ACCOUNT = "com_gartetro_field_content_account";
	public static final String COM_GARTETRO_FIELD_CONTENT_REPLYEMAILENTITY = "com_gartetro_field_content_replyemailentity";
	public static final String COM_GARTETRO_FIELD_CONTENT_EMAILENTITY = "com_gartetro_field_content_emailentity";

	/**请等待管理员审核*/
	public static final String WAIT_MANAGER_REVIEW = "请等待管理员审核";

	/**请等待管理员审核*/
	public static final String DATA_WAIT_FOR_ADMINISTRATOR_REVIEW = "请等待管理员审核";
	/**非法授权设备*/
	public static final String DATA_ILLEGALLY_AUTHORIZED_DEVICES = "非法授权设备";
	/**用户名错误*/
	public static final String DATA_USERNAME_ERROR = "用户名错误";
	/**密码错误*/
	public static final String DATA_PASSWORD_ERROR = "密码错误";
	/**该设备已注册*/
	public static final String DATA_DEVICES_REGISTERED = "该设备已注册";

	/**
	 * These are standard URI scheme prefixes, so appending a number forms a full URI; for example,
	 * "tel:" + "12345" gives "tel:12345".
	 */
	public static final String SCHEME_CALL = "tel:";
	public static final String SCHEME_SENDTO = "smsto:";

	/**震动时间*/
	public static final long VIBRATE_TIME = 20;

	/**返回登录Item键值*/
	public static final String AGREE = "AGREE";
	public static final String REJECT = "REJECT";
	public static final String SUCCEED = "succeed";

	public static final String SEND_TO = "send_to";
	/**
	 * The prefix ends with a space. Prepending it to a subject such as "Hi" gives "回复: Hi", where
	 * 回复 means reply.
	 */
	public static final String MESSAGE_REPLY_PREFIX = "回复: ";
	public static final String UTF_8 = "UTF-8";
	public static final String MIMETYPE_HTML = "text/html";

	/**
	 * This separator is two characters long, a semicolon and a space. Appending it after each of
	 * "a" and "b" gives "a; b; ".
	 */
	public static final String EMAIL_SUFFIX = "; ";
	public static final String ATTACHMENT_TAG = "isAttachment=1";

	public static final String COM_GARTETRO_FIELD_CONTENT_MESSAGEFOLDERACTIVITY_EXTRA_FOLDER_ACCOUNT = "com_gartetro_field_content_messagefolderactivity_extra_folder_account";
	public static final String COM_GARTETRO_FIELD_CONTENT_MESSAGEFOLDERACTIVITY_ACTION_ACCOUNT = "com_gartetro_field_content_messagefolderactivity_action_account";
	public static final String COM_GARTETRO_FIELD_CONTENT_MESSAGEFOLDERACTIVITY_ACTION_FOLDER = "com_gartetro_field_content_messagefolderactivity_action_folder";
	public static final String COM_GARTETRO_FIELD_CONTENT_MESSAGEFOLDERACTIVITY_EXTRA_ACCOUNT_STRING = "com_gartetro_field_content_messagefolderactivity_extra_account_string";
	public static final String COM_GARTETRO_FIELD_CONTENT_MESSAGEFOLDERACTIVITY_EXTRA_FOLDER_FOLDER = "com_gartetro_field_content_messagefolderactivity_extra_folder_folder";
	public static final String COM_GARTETRO_FIELD_CONTENT_MESSAGEFOLDERACTIVITY_EXTRA_FOLDER_FOLDERS = "com_gartetro_field_content_messagefolderactivity_extra_folder_folders";
	public static final String COM_GARTETRO_FIELD_CONTENT_MESSAGEVIEWACTIVITY_FOLDERNAME = "com_gartetro_field_content_messageviewactivity_foldername";
	public static final String COM_GARTETRO_FIELD_CONTENT_MESSAGELISTACTIVITY_ACCOUNT = "com_gartetro_field_content_messagelistactivity_account";
	public static final String COM_GARTETRO_FIELD_CONTENT_MESSAGELISTACTIVITY_FOLDER = "com_gartetro_field_content_messagelistactivity_folder";
	public static final String COM_GARTETRO_FIELD_CONTENT_MESSAGELISTACTIVITY_FOLDERS = "com_gartetro_field_content_messagelistactivity_folders";

	/**
	 * One folder name is the English "inbox"; the other is its Chinese counterpart, 收件箱. A check
	 * for the inbox that tests only one of them misses the other form.
	 */
	public static final String COM_GARTETRO_FIELD_CONTENT_FOLDERNAME_INBOX = "inbox";
	public static final String COM_GARTETRO_FIELD_CONTENT_FOLDERNAME_INBOX_CHINA = "收件箱";
	public static final String COM_GARTETRO_FIELD_CONTENT_COMPOSEMAILACTIVITY_TITLE_REPLY = "回复邮件";

	public static final int FLAG_ACTIVITY_COM_GARTETRO_FIELD_CONTENT_REPLYMESSAGE = 669;

	/**accountsettingspreference*/
	public static final String ACCOUNT_SETTINGS_PREFERENCE_SEND_SETTINGS = "account_settings_preference_send_settings";
	public static final String ACCOUNT_SETTINGS_PREFERENCE_RECEIVE_SETTINGS = "account_settings_preference_receive_settings";
	public static final String TITLE_NAME = "title_name";


	public static final String EXTRA_MODULEACTIVITY = "extra_moduleactivity";


	/**General*/
	public static final String BACKLOGS = "backlogs";
	public static final String DOCUMENTS = "documents";
	public static final String REPORTS = "reports";
	public static final String SIGNINS = "signins";
	public static final String VIDEOS = "videos";
	public static final String SETTINGS = "settings";


	public static final String DIALOG_TITLE = "dialog_title";
	/**
	 * These texts equal the output of Boolean.toString, so Boolean.parseBoolean reads them back as
	 * true and false.
	 */
	public static final String TRUE_STRING = "true";
	public static final String FALSE_STRING = "false";
	
	/**
	 * Both page sizes hold the text "20", not an int. Integer.parseInt turns either into 20, and
	 * changing one leaves the other at "20".
	 */
	public final static String PageSize = "20";
	public final static String K_PAGE_SIZE = "20";
	
	public final static String FLAG_ACTIVITY_CLEAR_TOP_TO_ADDRESSDETAILACTIVITY = "flag_activity_clear_top_to_addressdetailactivity";
	public final static String ENTERPRISE_SHOW = "enterprise_show";
	
	public final static String BACKLOG_URI = "backlog_uri";
	public final static String DOCUMENT_URI = "document_uri";
	public final static String REPORT_URI = "report_uri";
	public final static String ADDRESS_DETAIL_ITEM = "address_detail_addressItems";
	public final static String save_password = "save_password";
	
	/**
	 * The text reads "cannot get this entity".
	 */
	public final static String MOBILEHOMEDETAILNODATA = "不能得到该实体";

	public final static String loadUrl = "loadUrl";
	public final static int IntervalDay = 7;
	
	
	public final static int BASE_PAGE_NUMBER = 0;


	public static final int database_version = 2;
	
	/**
	 * These are the only non-static members, so each Constant object holds its own colours. All
	 * four start at 0 until something assigns them.
	 */
	public int mainColor;
	public int mainSecondaryColor;
	public int selectedColor;
	public int secondaryColor;

	/**颜色属性*/
	public final static String COLOR_KEY_MAINCOLOR = "主色";// 主色
	public final static String COLOR_KEY_SECONDARYCOLOR = "辅助色";// 辅助色
	public final static String COLOR_KEY_MAINSECONDARYCOLOR = "导航辅助色配色";// 导航辅助色配色
	public final static String COLOR_KEY_SELECTEDCOLOR = "按钮按下后颜色";// 按钮按下后颜色

	/**图片属性*/
	public final static String PICTURE_KEY_LOGIN_LOGO = "登录页logo";
	public final static String PICTURE_KEY_NAVIGATION_LOGO = "导航页logo";
	public final static String PICTURE_KEY_NAVIGATION_BANNER = "导航页banner";
	public final static String PICTURE_KEY_INTERIM = "过渡页";
	public final static String PICTURE_KEY_SPLASH = "闪屏页";
}
