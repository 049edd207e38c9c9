/*
 * Covers two app-wide paths where ApplicationField, not a screen, starts the activity. A push
 * broadcast carrying a module URI and an item id must open that module's detail screen, an outside
 * viewer for videos, or nothing for documents. A token the portal has expired must make a
 * FieldClient request fail and start DialogActivity. That dialog's positive button must then
 * return to LoginActivity with the no-auth action.
 */
package com.gartetro.field.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.gartetro.field.pad.content.detail.BacklogDetailActivity;
import com.gartetro.field.pad.content.detail.LinkDetailActivity;
import com.gartetro.field.pad.content.detail.MobileHomeDetailActivity;
import com.gartetro.field.pad.content.detail.ReportDetailActivity;
import com.galdatec.fieldandroid.model.BacklogItem;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;
import portal.PortalServer;
import support.Portal;

@RunWith(RobolectricTestRunner.class)
public class PushAndNoAuthTest {

	/** Sends the push broadcast as the push client does and returns what the app started. */
	private static Intent push(String title, String moduleUri, String detailId) {
		ApplicationField app = (ApplicationField) RuntimeEnvironment.getApplication();
		// The uri extra is a JSON object with moduleUri and detailId fields, built by joining the
		// arguments into the string.
		app.sendBroadcast(new Intent("com.gartetro.field.androidpn").putExtra("title", title)
				.putExtra("uri", "{\"moduleUri\":\"" + moduleUri + "\",\"detailId\":\"" + detailId + "\"}"));
		Host.runUntil(() -> true);
		// Yields null when the broadcast started nothing, which the documents case at the end
		// relies on.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void aPushOpensTheItemOfItsModule() {
		Intent backlog = push("Buy 20 laptops", "backlogs", "http://portal/b1.html");
		assertEquals(BacklogDetailActivity.class.getName(), backlog.getComponent().getClassName());
		// For backlogs, the push title and the detail id are packed into a BacklogItem under the
		// backlog_uri extra, and the id becomes its URL.
		BacklogItem item = (BacklogItem) backlog.getSerializableExtra("backlog_uri");
		assertEquals("Buy 20 laptops", item.getBacklogTitle());
		assertEquals("http://portal/b1.html", item.getUrl());

		assertEquals(ReportDetailActivity.class.getName(), push("Sales", "reports", "http://portal/r1.html").getComponent().getClassName());
		assertEquals(LinkDetailActivity.class.getName(), push("Site", "link", "http://portal/site.html").getComponent().getClassName());
		assertEquals(LinkDetailActivity.class.getName(), push("Connect", "webView", "http://portal/c.html").getComponent().getClassName());
		assertEquals(MobileHomeDetailActivity.class.getName(), push("Fire drill", "mobilehome", "31").getComponent().getClassName());
		Intent video = push("Fire safety", "videos", "http://portal/fire.mp4");
		// Videos are not opened in the app: the started intent is a plain ACTION_VIEW typed
		// video/mp4.
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/mp4", video.getType());
		assertNull(push("Handbook", "documents", "d1"));
	}

	@Test
	public void aRefusedTokenLeadsThroughTheDialogBackToLogin() throws Exception {
		PortalServer portal = Portal.start();
		try {
			Portal.logIn();
			// Logging in first gives the client a token, and expiring it on the server afterwards
			// makes the next request be refused.
			portal.expireTokens();
			final Object[] failed = new Object[1];
			FieldClient.getInstance(RuntimeEnvironment.getApplication())
					.getModuleList(new FieldClientCallBack(RuntimeEnvironment.getApplication()) {
						@Override
						public void fieldClientFailed(Object result) {
							failed[0] = "failed";
						}
					});
			ApplicationField app = (ApplicationField) RuntimeEnvironment.getApplication();
			assertTrue(Host.runUntil(() -> failed[0] != null));
			Intent dialog = shadowOf(app).getNextStartedActivity();
			assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());

			// The captured dialog intent is replayed into a DialogActivity, so that its alert
			// exists and can be clicked.
			DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, dialog).setup().get();
			AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.runUntil(() -> true);
			Intent login = shadowOf(activity).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals("com.gartetro.field.noauth_action", login.getAction());
		} finally {
			portal.stop();
		}
	}
}
