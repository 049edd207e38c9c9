/*
 * Exercises FieldClient's public calls against a local portal server, with one client from
 * getInstance per test. The Answer callback records each call's result and whether it failed, and
 * its get waits until either callback has run. Write calls are checked by reading the portal's own
 * records afterwards. Read calls are checked against the portal's seeded data. Two further tests
 * check address verification and the default HTTPS address, and that an expired token fails a call
 * and sends the no-auth broadcast.
 */
package com.galdatec.fieldandroid.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galdatec.fieldandroid.model.BookmarkItem;
import com.galdatec.fieldandroid.model.ConfigurationColor;
import com.galdatec.fieldandroid.model.DocumentItem;
import com.galdatec.fieldandroid.model.ListModel;
import com.galdatec.fieldandroid.model.MobileHomeDetail;
import com.galdatec.fieldandroid.model.VideoItem;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.Host;
import portal.PortalServer;
import support.Portal;

/** FieldClient's public calls against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FieldClientTest {
	private PortalServer portal;
	private FieldClient client;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The portal is started and its modules loaded before the client is created from the
		// application.
		portal = Portal.start();
		app = RuntimeEnvironment.getApplication();
		Portal.loadModules();
		client = FieldClient.getInstance(app);
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	/** A callback that keeps what the call answered: its result, or FAILED with it. */
	private final class Answer extends FieldClientCallBack {
		/**
		 * Holds the success result or the failure payload; failed tells the two apart.
		 */
		Object result;
		boolean failed;
		/**
		 * done is set last in both callbacks, and get waits on it.
		 */
		boolean done;

		Answer() {
			super(app);
		}

		@Override
		public void fieldClientSuccess(Object result) {
			this.result = result;
			done = true;
		}

		@Override
		public void fieldClientFailed(Object result) {
			this.result = result;
			failed = true;
			done = true;
		}

		@SuppressWarnings("unchecked")
		<T> T get() {
			assertTrue(Host.runUntil(() -> done));
			return (T) result;
		}
	}

	/**
	 * Takes alternating keys and values: indexes 0, 2 and so on are keys, and the entry after each
	 * is its value. An odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static RequestParams params(String... pairs) {
		RequestParams params = new RequestParams();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		return params;
	}

	@Test
	public void callsThatChangeThePortalsState() throws Exception {
		Answer signup = new Answer();
		// Signs up a new user and then logs in with the same name and password.
		client.signup(params("name", "zhang.min", "password", "pw", "deviceToken", "t", "mac", ""), signup);
		assertEquals("OK", signup.<JSONObject>get().getString("data"));
		Answer login = new Answer();
		client.login(params("name", "zhang.min", "password", "pw"), login);
		assertTrue(!login.failed && login.get() != null);

		Answer added = new Answer();
		// An empty id asks the portal to create a new bookmark rather than update one.
		client.insertBookmark(params("id", "", "title", "Wiki", "url", "http://wiki.example", "linkType", "1"), added);
		added.get();
		Answer links = new Answer();
		client.getBookmarkList(params("pageNumber", "0", "pageSize", "999"), links);
		ListModel<BookmarkItem> list = links.get();
		// The page size of 999 fetches every bookmark, and the new one comes third, after two
		// existing ones.
		assertEquals("Wiki", list.getContent().get(2).getTitle());
		Answer deleted = new Answer();
		client.deleteBookmarkById(params("id", "" + list.getContent().get(2).getId()), deleted);
		deleted.get();
		// The portal's record under id 3 is gone after the delete.
		assertEquals(null, portal.link("3"));

		Answer signIn = new Answer();
		client.signIn(params("signLocationId", "1", "signInType", FieldClient.SIGN_IN_TYPE_STATIC, "signInX", "120.38",
				"signInY", "36.07", "signInComment", "on time"), signIn);
		// The signInId returned here is what signOut needs to close the same record.
		String id = signIn.<JSONObject>get().getJSONObject("data").getString("signInId");
		Answer history = new Answer();
		client.getSignInHistory(params("pageNumber", "0", "pageSize", "20"), history);
		assertEquals("on time", history.<JSONObject>get().getJSONArray("content").getJSONObject(0).getString("signInComment"));
		Answer signOut = new Answer();
		client.signOut(params("signInId", id, "signOutComment", "done"), signOut);
		signOut.get();
		assertEquals("done", portal.signInRecord(id).get("signOutComment").getAsString());

		Answer mail = new Answer();
		client.sendMail(params("moduleId", "10", "userName", "zhang.min", "title", "Hello", "content", "Hi",
				"fileIds", "", "receiverNames", "li.wei<li.wei@example.com>", "copyToNames", ""), mail);
		mail.get();
		// The sent mail is stored as m3, the id after the portal's two existing mails.
		assertEquals("Hello", portal.mail("m3").get("subject").getAsString());

		// Uploads go to a separate server on port 8080, stopped in finally so the port is freed
		// even when an assertion fails.
		HttpServer uploads = portal.uploads(8080);
		try {
			File file = new File(app.getCacheDir(), "note.txt");
			Files.write(file.toPath(), "a note".getBytes(StandardCharsets.UTF_8));
			RequestParams upload = new RequestParams();
			upload.put("file", file);
			Answer uploaded = new Answer();
			client.uploadAttachment(upload, uploaded);
			JSONObject fileAnswer = uploaded.get();
			assertEquals("note.txt", fileAnswer.getString("fileName"));
			assertEquals("a note", portal.upload(fileAnswer.getString("fileId")).get("content").getAsString());
		} finally {
			uploads.stop(0);
		}

		client.logout();
		// Each attempt makes a fresh verifyToken call, and the loop ends once one answers FALSE
		// after logout.
		assertTrue(Host.runUntil(() -> {
			Answer valid = new Answer();
			client.verifyToken(valid);
			return Boolean.FALSE.equals(valid.get());
		}));
	}

	@Test
	public void readCallsHandTheirAnswersOn() throws Exception {
		Answer valid = new Answer();
		client.verifyToken(valid);
		assertEquals(Boolean.TRUE, valid.get());
		Answer version = new Answer();
		// Some read calls accept null parameters.
		client.getResourcesVersion(null, version);
		assertEquals("2026.12.1", version.<JSONObject>get().getJSONObject("data").getString("resourcesVersion"));
		Answer push = new Answer();
		client.getPushId(params("deviceToken", "abc"), push);
		assertEquals("push-abc", push.get());
		Answer counts = new Answer();
		client.getModulesNewRowNumber(counts);
		assertEquals(5, counts.<JSONArray>get().getJSONObject(0).getInt("newRowNumber"));
		Answer page = new Answer();
		client.getWebView(params("moduleId", "8", "nodeId", "800"), page);
		// The page URL is built on the portal's own address.
		assertEquals("http://" + portal.address() + "/field/pages/connect.html", page.get());

		Answer detail = new Answer();
		client.getMobilePortalDetail_s(params("id", "31"), detail);
		MobileHomeDetail fire = detail.get();
		assertEquals("Fire drill on Friday", fire.getTitle());
		// The update date must lie within two days of now: 2 × 86,400,000 ms, which is 48 hours.
		assertTrue(System.currentTimeMillis() - fire.getUpdateDate() < 2 * 86400000L);
		Answer info = new Answer();
		client.getInfoById("d1", info);
		assertEquals("Employee handbook", info.<JSONObject>get().getString("title"));
		Answer document = new Answer();
		client.getDocumentByUserId(params("id", "d2"), document);
		assertEquals("http://" + portal.address() + "/field/files/travel.txt", document.<DocumentItem>get().getUrl());
		Answer colors = new Answer();
		client.getConfigurationColors(null, colors);
		ListModel<ConfigurationColor> palette = colors.get();
		assertEquals("mainColor", palette.getContent().get(0).getName());
		Answer locations = new Answer();
		client.getSignInLocations(null, locations);
		assertEquals("Head office", locations.<JSONArray>get().getJSONObject(0).getString("locationName"));
		Answer videos = new Answer();
		client.getVideoList(params("nodeId", "400"), videos);
		assertEquals("Welcome to the company", videos.<ListModel<VideoItem>>get().getContent().get(1).getTitle());
		Answer mails = new Answer();
		client.getMailList(params("nodeId", "1001", "pageNumber", "1", "pageSize", "10"), mails);
		assertEquals(2, mails.<JSONObject>get().getJSONArray("content").length());
		Answer mail = new Answer();
		client.getMailDetail(params("mailId", "m2"), mail);
		assertEquals("Lunch", mail.<JSONObject>get().getString("subject"));
	}

	@Test
	public void anAddressCountsAsVerifiedOnlyWhenThePortalAnswers() throws Exception {
		Answer nothing = new Answer();
		// An address where nothing answers must fail; only the real portal address passes.
		client.verifyIP("127.0.0.1:1", null, nothing);
		nothing.get();
		assertTrue(nothing.failed);
		Answer verified = new Answer();
		client.verifyIP(portal.address(), null, verified);
		verified.get();
		assertTrue(!verified.failed);

		Answer saved = new Answer();
		// The body is a raw JSON array holding one account, and the portal answers with the count
		// it saved.
		client.postThirdUserInfo(new org.apache.http.entity.StringEntity("[{\"id\":\"2\",\"name\":\"wei.li\"}]"), saved);
		assertEquals("Saved 1 account(s)", saved.get());
		assertTrue(!saved.failed);

		app.getSharedPreferences(FieldClient.SHARED_PREFERENCE_NAME, 0).edit().remove(FieldClient.use_ssl_protocol).commit();
		assertTrue("HTTPS unless the SSL box is off", client.getServiceAddress().startsWith("https://"));
	}

	@Test
	public void aCallWithoutAValidTokenIsRefusedAndAnnounced() {
		// With tokens expired, a call must fail and also send an intent with NOAUTH_ACTION.
		portal.expireTokens();
		Answer modules = new Answer();
		client.getModuleList(modules);
		modules.get();
		assertTrue(modules.failed);
		assertNotNull(org.robolectric.Shadows.shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> FieldClientCallBack.NOAUTH_ACTION.equals(i.getAction())).findFirst().orElse(null));
	}
}
