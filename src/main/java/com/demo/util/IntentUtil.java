/*
 * Thin wrappers over platform intents: each static method builds an Intent from its arguments and
 * starts an activity, so the system or another app does the work. They share no state and return
 * nothing; only openGallery hands back a result, through the Activity's onActivityResult. Each
 * declares throws Exception, so callers must handle failures such as no app matching the intent.
 */
package com.demo.util;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

/**
 * 系统intent提供的功能工具类
 */
public class IntentUtil {

	// 搜索
	public static void search(Context context, String searchString)
			throws Exception {
		// ACTION_WEB_SEARCH reads the query from the SearchManager.QUERY extra and lets the search
		// handler run it.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_WEB_SEARCH);
		intent.putExtra(SearchManager.QUERY, searchString);
		context.startActivity(intent);
	}

	// 打开浏览器
	public static void launchBrowser(Context context, String uriStr)
			throws Exception {
		// uriStr must be a full URI; its scheme decides which app answers ACTION_VIEW.
		Uri uri = Uri.parse(uriStr);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);
	}

	/**
	 * Builds the same intent as launchBrowser; only a map URI from the caller, such as the geo
	 * scheme, makes a map app answer.
	 */
	public static void launchMap(Context context, String uriStr)
			throws Exception {
		Uri uri = Uri.parse(uriStr);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);
	}

	/**
	 * Same as launchMap; the two differ in name only.
	 */
	public static void mapLoad(Context context, String uriStr) throws Exception {
		Uri uri = Uri.parse(uriStr);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);
	}

	// 播打电话
	public static void call(Context context, String uriStr) throws Exception {
		// The tel: prefix is added here, so callers pass the bare number; ACTION_DIAL only fills
		// in the dialer and does not place the call.
		Uri uri = Uri.parse("tel:" + uriStr);
		Intent it = new Intent(Intent.ACTION_DIAL, uri);
		context.startActivity(it);
	}

	/**
	 * Lanuch builtin sms
	 */
	public static void launchSms(Context context, String number)
			throws Exception {
		Uri smsUri = Uri.parse("smsto:" + number);
		Intent intent = new Intent(android.content.Intent.ACTION_MAIN, smsUri);
		// One setDataAndType call is needed because setData and setType each clear the other; this
		// also replaces the data given to the constructor.
		intent.setDataAndType(smsUri, "vnd.android-dir/mms-sms");
		context.startActivity(intent);
	}

	// 发送短信
	public static void sendSms(Context context, String number, String smsBody)
			throws Exception {
		Uri uri = Uri.parse("smsto:" + number);
		// ACTION_SENDTO with an smsto: URI opens a composer addressed to number, and "sms_body"
		// prefills its text.
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", smsBody);
		context.startActivity(it);
	}

	public static void sendMms(Context context, String url, String subject,
			String number, String content, String fileType) throws Exception {

		Intent intent = new Intent("android.intent.action.SEND");
		// The new-task flag lets this start from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
		intent.putExtra("subject", subject);
		intent.putExtra("address", number);
		intent.putExtra("sms_body", content);
		// This extra always holds a fixed text, whatever arguments are given.
		intent.putExtra(Intent.EXTRA_TEXT, "it's EXTRA_TEXT");
		intent.setType(fileType);
		// Naming the class directly skips intent matching, so the call fails when that exact
		// component is absent.
		intent.setClassName("com.android.mms",
				"com.android.mms.ui.ComposeMessageActivity");
		context.startActivity(intent);
	}

	public static void sendEmail(Context context, String address,
			String[] toAddress, String[] ccAddress, String subject,
			String body, String filePath, String fileType) throws Exception {
		// 构建Intent，分别设置发送地址，主题，内容和附件名
		Intent returnIt = new Intent(Intent.ACTION_SEND);
		returnIt.putExtra(Intent.EXTRA_EMAIL, toAddress);
		returnIt.putExtra(Intent.EXTRA_CC, ccAddress);
		returnIt.putExtra(Intent.EXTRA_TEXT, body);
		returnIt.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The rfc822 type limits matches to email clients.
		returnIt.setType("message/rfc822");
		// An attachment and its MIME type are added only when filePath is not null; with null the
		// mail goes without one, as a plain message.
		if (filePath != null) {
			Uri uri = Uri.parse(filePath);
			returnIt.putExtra(Intent.EXTRA_STREAM, uri);
			// With an attachment the type becomes fileType, so apps that accept that type can also
			// show up.
			returnIt.setType(fileType);
		}
		// The chooser makes the user pick a client on every call, under the given title.
		Intent sender = Intent.createChooser(returnIt,
				"Choose Email Client");
		context.startActivity(sender);
	}

	// 播放多媒体文件
	public static void playMedia(Context context, String filePath,
			String fileType) throws Exception {

		Intent it = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(filePath);
		// Both the URI and the MIME type are needed for a player of fileType to match.
		it.setDataAndType(uri, fileType);
		context.startActivity(it);
	}

	// 卸载程序
	public static void uninstallApk(Context context, String packageName)
			throws Exception {
		// fromParts builds "package:" plus the name; ACTION_DELETE asks the user to confirm the
		// uninstall.
		Uri uri = Uri.fromParts("package", packageName, null);
		Intent it = new Intent(Intent.ACTION_DELETE, uri);
		context.startActivity(it);
	}

	// 安装apk程序
	public static void installApk(Context context, String apkPath)
			throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// apkPath is parsed as a URI, so it needs a scheme; the archive MIME type routes it to the
		// installer.
		intent.setDataAndType(Uri.parse(apkPath),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	// 相机
	public static void openCamera(Context context, String fileName)
			throws Exception {

		// The camera-button broadcast goes out first; then an image row holding fileName in each
		// of these columns is inserted.
		Intent i = new Intent(Intent.ACTION_CAMERA_BUTTON, null);
		context.sendBroadcast(i);
		ContentValues values = new ContentValues();
		values.put(Media.TITLE, fileName);
		values.put(android.provider.MediaStore.Images.Media.DATA, fileName);
		values.put(Media.PICASA_ID, fileName);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
		values.put(Media.DESCRIPTION, fileName);
		values.put(Media.BUCKET_DISPLAY_NAME, fileName);
		// The returned content URI is where the capture activity is told to write the full-size
		// photo, through EXTRA_OUTPUT.
		Uri photoUri = context.getContentResolver().insert(
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				values);
		Intent inttPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		inttPhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		context.startActivity(inttPhoto);
	}

	// 图库
	public static void openGallery(Activity context, int REQUEST_CODE)
			throws Exception {

		Intent i = new Intent();
		i.setType("image/*");
		i.setAction(Intent.ACTION_GET_CONTENT); // 请求打开位于后台数据文件系统
		// The picked image arrives in the activity's onActivityResult, under REQUEST_CODE.
		context.startActivityForResult(i, REQUEST_CODE);

	}

	// 录音
	public static void openRecord(Context context) throws Exception {

		// Started without a result, so the recording's location is not passed back here.
		Intent i = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		context.startActivity(i);
	}

	// 到市场搜索程序
	public static void openAppDetails(Context context, String packageName)
			throws Exception {

		// The details URI opens the store page of packageName.
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);
	}

	public static void searchAppDetails(Context context, String packageName)
			throws Exception {

		// The pname: query searches the store by package name.
		Uri uri = Uri.parse("market://search?q=pname:" + packageName);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);
	}

	// Contacts
	public static void openContacts(Context context) throws Exception {

		Intent i = new Intent();
		i.setAction(Intent.ACTION_GET_CONTENT);
		// Asks to pick a phone entry, but the pick is not returned, because this uses
		// startActivity.
		i.setType(android.provider.Contacts.Phones.CONTENT_ITEM_TYPE);
		context.startActivity(i);

	}

	// 通过组件名启动指定的应用
	public static void openApp(Context context) throws Exception {

		Intent i = new Intent();
		// The explicit component and ACTION_MAIN launch that one activity; no arguments change the
		// target.
		ComponentName cn = new ComponentName("com.yellowbook.android2",
				"com.yellowbook.android2.AndroidSearch");
		i.setComponent(cn);
		i.setAction(Intent.ACTION_MAIN);
		context.startActivity(i);
	}

	public static void editContact(Context context, String name, String email,
			String homePhone, String mobilePhone, String workPhone, String title)
			throws Exception {

		// ACTION_INSERT_OR_EDIT lets the user create a contact or merge these fields into an
		// existing one.
		Intent it = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		it.setType(android.provider.ContactsContract.Contacts.CONTENT_ITEM_TYPE);

		it.putExtra(android.provider.ContactsContract.Intents.Insert.NAME,
				name);
		// The company is always the fixed text "organization".
		it.putExtra(
				android.provider.ContactsContract.Intents.Insert.COMPANY,
				"organization");

		it.putExtra(android.provider.ContactsContract.Intents.Insert.EMAIL,
				email);

		// The home, mobile and work numbers fill the primary, secondary and tertiary phone slots
		// in that order; no phone type extras are set.
		it.putExtra(
				android.provider.ContactsContract.Intents.Insert.PHONE,
				homePhone);

		it.putExtra(
				android.provider.ContactsContract.Intents.Insert.SECONDARY_PHONE,
				mobilePhone);

		it.putExtra(
				android.provider.ContactsContract.Intents.Insert.TERTIARY_PHONE,
				workPhone);

		it.putExtra(
				android.provider.ContactsContract.Intents.Insert.JOB_TITLE,
				title);

		context.startActivity(it);

	}

}
