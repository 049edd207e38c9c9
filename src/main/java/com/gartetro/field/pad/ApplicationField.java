/*
 * Holds process-wide state for the app: a static self-reference, a registry of live BaseActivity
 * instances, the skin helper and the push ServiceManager. Activities register and unregister
 * themselves, which lets exit, backToHome and refreshLanguage act on every open screen at once.
 * onCreate seeds default server and XMPP preferences on first run, applies the saved language and
 * loads the skin. Push notifications are routed through startPNActivity, which turns a JSON
 * payload into the matching detail screen.
 */
package com.gartetro.field.pad;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.gartetro.field.R;
import com.gartetro.field.pad.content.detail.BacklogDetailActivity;
import com.gartetro.field.pad.content.detail.LinkDetailActivity;
import com.gartetro.field.pad.content.detail.MobileHomeDetailActivity;
import com.gartetro.field.pad.content.detail.ReportDetailActivity;
import com.gartetro.field.pad.model.FieldSkinUtil;
import com.gartetro.field.pad.tool.PreferencesUtil;
import com.gartetro.field.pad.tool.ToolMethod;
import com.galdatec.fieldandroid.model.BacklogItem;
import com.galdatec.fieldandroid.model.BookmarkItem;
import com.galdatec.fieldandroid.model.MobileHomeItem;
import com.galdatec.fieldandroid.model.ReportItem;

import java.util.ArrayList;
import java.util.Locale;

import org.androidpn.client.ServiceManager;
import org.json.JSONObject;

public class ApplicationField extends Application {
	/**
	 * Set in onCreate, so getApp returns null until the Application has been created.
	 */
	private static ApplicationField app;
	/**
	 * Filled by BaseActivity.onCreate and emptied by BaseActivity.onDestroy; the list order
	 * follows creation order.
	 */
	private ArrayList<BaseActivity> activities = new ArrayList<BaseActivity>();

	public static ApplicationField getApp() {
		return app;
	}

	public void add(BaseActivity activity) {
		activities.add(activity);
	}

	public void remove(BaseActivity activity) {
		activities.remove(activity);
	}

	/**
	 * Walks from newest to oldest; finish only schedules destruction, so remove is not called
	 * during this loop and the indices stay valid.
	 */
	public void exit() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i) != null) {
				activities.get(i).finish();
			}
		}

	}

	public void refreshLanguage() {
		for (int i = 0; i < activities.size(); i++) {
			if (activities.get(i) != null) {
				activities.get(i).refreshByLanguage();
			}
		}
	}

	public FieldSkinUtil skinUtil;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		
		String serverAddress = PreferencesUtil.getString(this, "server_address2", "");
		// Runs only when no address is stored, for example on first launch, so a user-set address
		// is never overwritten.
		if (serverAddress.trim().length() < 1) {
			// 取得默认服务器地址
			String tempAddress = "http://portal.example:8088/field/api/v1/".replace("http://", "");
			// Strips the scheme and the API path so only host:port is stored; the XMPP host is the
			// part before the colon, so "host:8088" gives "host", and the port is fixed at 5222.
			tempAddress = tempAddress.replace("/field/api/v1/", "");
			PreferencesUtil.setString(this, "server_address2", tempAddress);
			String xmppHost = tempAddress;
			if(xmppHost.contains(":")){
				xmppHost = xmppHost.substring(0, xmppHost.indexOf(":"));
			}
			PreferencesUtil.setString(this, "XMPP_HOST",xmppHost);
			PreferencesUtil.setInt(this, "XMPP_PORT",5222);
		}
		// Falls back to the device language when none has been saved.
		String language = PreferencesUtil.getString(this,"language_key", Locale.getDefault().getLanguage());
		refresh(language);
		skinUtil = new FieldSkinUtil(this);
		skinUtil.read();
		
		serviceManager = new ServiceManager(this); 
        serviceManager.setNotificationIcon(R.drawable.ic_launcher); 
	}	
	ServiceManager serviceManager;

    public void startPNService() {
    }

    public void stopPNService() {
    }

	/**
	 * Sets both the JVM default locale and the resource configuration; with a null language, the
	 * current default locale is simply reapplied.
	 */
	public void refresh(String language) {

		Locale locale = Locale.getDefault();
		if (language != null) {
			locale = new Locale(language);
			Locale.setDefault(locale);
		}
		Resources resources = getResources();
		Configuration configuration = getResources().getConfiguration();
		configuration.locale = locale;
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		resources.updateConfiguration(configuration,displayMetrics);

	}

	/**
	 * Finishes every registered activity except ModuleActivity instances, so the module screen is
	 * left as the visible home.
	 */
	public void backToHome() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i) != null && 
					!(activities.get(i) instanceof ModuleActivity)) {
				activities.get(i).finish();
			}
		}
	}

	/**
	 * Stores colour index 0, then rebuilds the skin helper and resets its resources.
	 */
	public void resetServiceAddress() {
		PreferencesUtil.setInt(this, "color_key", 0);
		skinUtil = new FieldSkinUtil(this);
		skinUtil.resetFieldR();
	}

	public void resetUser() {

	}
	
	/**
	 * Expects uri to parse as a JSON object with "moduleUri" naming a module, compared against
	 * localized string resources, and "detailId" holding the target URL or id. Every branch adds
	 * FLAG_ACTIVITY_NEW_TASK because it starts activities from an Application context. A parse
	 * failure, a missing key, or a non-numeric detailId for the mobile-home case is caught and
	 * only printed.
	 */
	public void startPNActivity(String title, String uri){
		try {
			JSONObject jsonObject = (JSONObject) ToolMethod.parseResponse(uri);
			String flag = jsonObject.getString("moduleUri");
			if (flag.equals(getString(R.string.backlogs))) {
				BacklogItem item = new BacklogItem();
				item.setBacklogTitle(title);
				item.setUrl(jsonObject.getString("detailId"));
				Intent intent = new Intent(this,BacklogDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("backlog_uri", item);
				startActivity(intent);
			} else if (flag.equals(getString(R.string.documents))
					|| flag.equals(getString(R.string.addresses))
					) {
			} else if (flag.equals(getString(R.string.webView))) {
				BookmarkItem item = new BookmarkItem();
				item.setTitle(title);
				item.setUrl(jsonObject.getString("detailId"));
				Intent intent = new Intent(this,LinkDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Item", item);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (flag.equals(getString(R.string.reports))) {
				ReportItem item = new ReportItem();
				item.setReportTableTitle(title);
				item.setUrl(jsonObject.getString("detailId"));
				Intent intent = new Intent(this,ReportDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("report_uri", item);
				startActivity(intent);
			} else if (flag.equals(getString(R.string.videos))) {
				// Hands detailId to any installed player as an mp4 video rather than opening an
				// in-app screen.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String type = "video/mp4";
				intent.setDataAndType(
						Uri.parse(jsonObject.getString("detailId")), type);
				startActivity(intent);
			} else if (flag.equals(getString(R.string.link))) {
				BookmarkItem item = new BookmarkItem();
				item.setTitle(title);
				item.setUrl(jsonObject.getString("detailId"));
				Intent intent = new Intent(this,LinkDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Item", item);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (flag.equals(getString(R.string.mobilehome))) {
				MobileHomeItem item = new MobileHomeItem();
				item.setTitle(title);
				item.setHomeType(-1);
				item.setId(Long.valueOf(jsonObject.getString("detailId")));
				MobileHomeDetailActivity.toMobileHomeDetailActivity(
						this, item,
						Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finishes all registered activities, then starts the package's launcher intent, which
	 * restarts the app from its entry screen.
	 */
	public void launcher() {
		exit();
		PackageManager packageManager = getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(getPackageName());
		startActivity(intent);
	}

}
