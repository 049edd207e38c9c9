/*
 * Drives LoginActivity against a PortalServer that is started for each test. Credentials are typed
 * into the form and the login button is pressed. The outcome is then read from the on-screen
 * message or from the activity that was started. A successful login is followed into
 * ModuleActivity to check the saved user name, the main colour, the module count, a tile's badge,
 * the update dialog and a tile's navigation. The failures (empty fields, wrong password, unknown
 * user) must stay on the login screen with the button enabled again.
 */
package com.gartetro.field.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartetro.field.R;
import com.gartetro.field.pad.model.FieldR;
import com.gartetro.field.pad.tool.PreferencesUtil;
import com.galdatec.fieldandroid.model.DataCenter;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Host;
import portal.PortalServer;
import support.Portal;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private PortalServer portal;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		portal = Portal.start();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	/**
	 * Waits until the login button is enabled again or another activity has been started. The
	 * message text is returned in both cases, so after a success it is whatever the label still
	 * holds.
	 */
	private String logIn(String name, String password) {
		((EditText) login.findViewById(R.id.et_account)).setText(name);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.onlogin).performClick();
		Host.runUntil(() -> login.findViewById(R.id.onlogin).isEnabled()
				|| shadowOf(login).peekNextStartedActivity() != null);
		return ((TextView) login.findViewById(R.id.tv_message)).getText().toString();
	}

	/** The module home's tile that shows the given name. */
	static View tile(Activity home, String name) {
		// Collects every view whose text matches the name and returns the parent of the first one,
		// so the tile is the container around its label. With no match, found.get(0) throws
		// IndexOutOfBoundsException.
		ArrayList<View> found = new ArrayList<View>();
		home.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		return (View) found.get(0).getParent();
	}

	@Test
	public void loginOpensTheModuleHomeWithThePortalsModulesAndBadges() {
		assertEquals(login.getString(R.string.login_failed_message_password_error), logIn("demo", "wrong"));
		assertNull(shadowOf(login).peekNextStartedActivity());

		logIn("demo", "secret");
		Activity home = Host.startNext(login);
		assertEquals(ModuleActivity.class, home.getClass());
		assertEquals("demo", PreferencesUtil.getString(login, "name", null));
		assertEquals(Color.parseColor("#C62828"), FieldR.color.mainColor);
		assertEquals(11, DataCenter.getInstance().getModuleModelList().size());
		// The badge can be filled in after the tiles exist, so the condition checks again each
		// time that the number view is present and that it reads 5.
		Host.runUntil(() -> "5".equals(tile(home, "Backlogs").findViewById(R.id.number) == null ? null
				: ((TextView) tile(home, "Backlogs").findViewById(R.id.number)).getText().toString()));
		// the portal's version is newer: its notes show, and Download opens its address
		assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() != null));
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Faster lists\nNew mobile home\n", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
		// Pressing the negative (Download) button must make the home start an activity whose data
		// is the portal's apk address, as asserted below.
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.runUntil(() -> true);
		assertEquals("http://127.0.0.1/field/download/field-pad-1.1.apk", shadowOf(home).getNextStartedActivity().getDataString());
		View tile = tile(home, "Backlogs");
		assertEquals("5", ((TextView) tile.findViewById(R.id.number)).getText().toString());
		// A module with nothing pending shows an empty badge rather than a zero.
		assertEquals("", ((TextView) tile(home, "Documents").findViewById(R.id.number)).getText().toString());
		tile.performClick();
		assertEquals("backlogs", ((com.galdatec.fieldandroid.model.ModuleModel) shadowOf(home)
				.getNextStartedActivity().getSerializableExtra("ModuleModel")).getUri());
	}

	@Test
	public void emptyFieldsAndUnknownUsersAreAnsweredOnScreen() {
		assertEquals(login.getString(R.string.username_cannot_empty), logIn(" ", "secret"));
		assertEquals(login.getString(R.string.password_cannot_empty), logIn("demo", ""));
		assertEquals(login.getString(R.string.login_failed_message_username_error), logIn("nobody", "secret"));
		login.findViewById(R.id.main_setting).performClick();
		assertEquals(login.getString(R.string.service_setting),
				shadowOf(login).getNextStartedActivity().getStringExtra("ModuleName"));
		assertTrue(login.findViewById(R.id.onlogin).isEnabled());
	}
}
