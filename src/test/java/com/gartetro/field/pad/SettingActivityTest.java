/*
 * Exercises the panels of SettingActivity. Each panel is opened by clicking a row and then read
 * from the fragment placed in R.id.container. Every test starts a PortalServer and stores the demo
 * name and password in preferences first. The account panel is checked against its save-password
 * switch and against the third-party accounts the portal stores. The system panel is checked
 * against the language and notification preferences, and the about panel against its asset page.
 * The service-address panel is checked against the saved address, the XMPP host taken from it, and
 * the verification toasts.
 */
package com.gartetro.field.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetro.field.R;
import com.gartetro.field.pad.tool.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import portal.PortalServer;
import support.Portal;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private PortalServer portal;
	private SettingActivity settings;

	@Before
	public void setUp() throws Exception {
		portal = Portal.start();
		// Stored before any activity is built, so the account panel finds this user when it opens.
		PreferencesUtil.setString(RuntimeEnvironment.getApplication(), "name", "demo");
		PreferencesUtil.setString(RuntimeEnvironment.getApplication(), "password", "secret");
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	/** Opens the settings as the module home's button does, then the row with the given id. */
	private View open(int row) {
		// A new activity is built on each call and kept in the field, so the tests read strings
		// and preferences from the latest one.
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Host.runUntil(() -> true);
		settings.findViewById(row).performClick();
		Host.runUntil(() -> true);
		// The panel is whichever fragment the row click put in the container, and this returns
		// that fragment's root view.
		return settings.getSupportFragmentManager().findFragmentById(R.id.container).getView();
	}

	/**
	 * Toasts that follow a portal reply come later, so the latest toast is checked again until it
	 * matches. The boolean tells whether it ever did.
	 */
	private static boolean toastIs(String text) {
		return Host.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void accountShowsTheUserAndItsThirdPartyAccountsAreSavedToThePortal() {
		Portal.logIn();
		View account = open(R.id.account);
		assertEquals(settings.getString(R.string.current_account) + ": demo",
				((TextView) account.findViewById(R.id.tv_account)).getText().toString());
		account.findViewById(R.id.ll_savepassword).performClick();
		assertTrue(PreferencesUtil.getBoolean(settings, "save_password", false));
		assertEquals(settings.getString(R.string.save_password),
				((CheckBox) account.findViewById(R.id.cb_savepassword)).getText().toString());

		// A positive height means the current-account row is laid out and visible, not only
		// present in the tree.
		assertTrue(account.findViewById(R.id.ll_current_account).getHeight() > 0);
		account.findViewById(R.id.ll_current_account).performClick();
		Host.runUntil(() -> true);
		View third = settings.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		LinearLayout rows = (LinearLayout) third.findViewById(R.id.linearlayout);
		// The third-party rows are built from the portal's reply, so the test waits for their
		// count, which must reach two.
		assertTrue(Host.runUntil(() -> rows.getChildCount() == 2));
		View mail = rows.getChildAt(0);
		assertEquals("Mail", ((TextView) mail.findViewById(R.id.name)).getText().toString());
		((EditText) mail.findViewById(R.id.et_account)).setText("wei.li");
		((EditText) mail.findViewById(R.id.et_password)).setText("annulled");
		((CheckBox) rows.getChildAt(1).findViewById(R.id.checkbox)).setChecked(true);
		third.findViewById(R.id.okay).performClick();
		assertTrue(toastIs("Saved 2 account(s)"));
		// The edited first row is saved as portal user 2. The checked second row, user 1, is saved
		// with the logged-in name and sameAccount set.
		assertEquals("wei.li", portal.thirdUser("2").get("name").getAsString());
		assertEquals("annulled", portal.thirdUser("2").get("password").getAsString());
		assertEquals("demo", portal.thirdUser("1").get("name").getAsString());
		assertTrue(portal.thirdUser("1").get("sameAccount").getAsBoolean());
	}

	@Test
	public void thirdPartyAccountsRefuseAnEmptyField() {
		Portal.logIn();
		open(R.id.account).findViewById(R.id.ll_current_account).performClick();
		Host.runUntil(() -> true);
		View third = settings.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		LinearLayout rows = (LinearLayout) third.findViewById(R.id.linearlayout);
		Host.runUntil(() -> rows.getChildCount() == 2);
		((EditText) rows.getChildAt(0).findViewById(R.id.et_account)).setText("wei.li");
		((EditText) rows.getChildAt(1).findViewById(R.id.et_password)).setText(" ");
		third.findViewById(R.id.okay).performClick();
		// A blank password is refused on the device: the warning toast shows and the portal still
		// holds user 1's earlier password.
		assertEquals(settings.getString(R.string.thirduser_password_notempty), ShadowToast.getTextOfLatestToast());
		assertEquals("oa-pass", portal.thirdUser("1").get("password").getAsString());

		((EditText) rows.getChildAt(1).findViewById(R.id.et_password)).setText("oa-pass");
		third.findViewById(R.id.okay).performClick();
		assertTrue("the refused press's edit is sent with the next", Host.runUntil(() -> "wei.li".equals(portal.thirdUser("2").get("name").getAsString())));
	}

	@Test
	public void systemKeepsTheLanguageTheAppStartsWithAndTheNotificationSwitch() {
		View system = open(R.id.system);
		system.findViewById(R.id.radio_chinese).performClick();
		assertEquals("zh", PreferencesUtil.getString(settings, "language_key", null));
		system.findViewById(R.id.radio_english).performClick();
		assertEquals("en", PreferencesUtil.getString(settings, "language_key", null));
		system.findViewById(R.id.ll_message_notification).performClick();
		assertFalse(PreferencesUtil.getBoolean(settings, "SETTINGS_NOTIFICATION_ENABLED", true));
	}

	@Test
	public void aboutShowsTheAssetPageWithTheVersion() {
		View about = open(R.id.about);
		// phones have no way back on the page: the title bar's home does that
		assertEquals(0, about.findViewById(R.id.previous).getHeight());
		WebView web = (WebView) about.findViewById(R.id.webview);
		assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
		// The web client's page-finished hook is called by hand. After it, the last loaded URL
		// must be a javascript call of initVersion whose argument ends in 1.0.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/index.html");
		assertTrue(shadowOf(web).getLastLoadedUrl().matches("javascript:initVersion\\('.*1\\.0'\\)"));
	}

	@Test
	public void serviceAddressIsSavedAndCheckedFromTheLoginScreensButton() {
		// Starting with the service-setting module name opens the address panel directly, the same
		// extra the login screen's setting button sends.
		settings = Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("ModuleName",
				RuntimeEnvironment.getApplication().getString(R.string.service_setting))).setup().get();
		Host.runUntil(() -> true);
		View view = settings.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		EditText address = (EditText) view.findViewById(R.id.service_address);
		assertEquals(portal.address(), address.getText().toString());

		address.setText("  ");
		view.findViewById(R.id.okay).performClick();
		// Whitespace alone counts as empty, so the empty-address toast shows instead of a check.
		assertEquals(settings.getString(R.string.urlnotempty), ShadowToast.getTextOfLatestToast());

		address.setText("127.0.0.1:1");
		view.findViewById(R.id.okay).performClick();
		assertTrue(toastIs(settings.getString(R.string.verifyip_failed)));
		// An address that fails verification is still saved.
		assertEquals("127.0.0.1:1", PreferencesUtil.getString(settings, "server_address2", null));
		address.setText("localhost");
		view.findViewById(R.id.okay).performClick();
		assertEquals("an address without a port is the host", "localhost", PreferencesUtil.getString(settings, "XMPP_HOST", null));

		address.setText(portal.address());
		view.findViewById(R.id.okay).performClick();
		assertTrue(toastIs(settings.getString(R.string.verifyip_success)));
		assertEquals(portal.address(), PreferencesUtil.getString(settings, "server_address2", null));
		// portal.address() is a host and port, and the XMPP host keeps only the host part. A bare
		// name such as localhost is kept whole, as checked above.
		assertEquals("127.0.0.1", PreferencesUtil.getString(settings, "XMPP_HOST", null));

		// Building with the same intent and then recreating simulates a rotation. Afterwards the
		// container must hold exactly one panel view.
		SettingActivity turned = Robolectric.buildActivity(SettingActivity.class, settings.getIntent()).setup().recreate().get();
		assertEquals("one screen after a turn", 1, ((ViewGroup) turned.findViewById(R.id.container)).getChildCount());
	}
}
