/*
 * Robolectric tests that open the link, web view and mobile home modules against a portal server
 * that is started before each test and stopped after it, then drive their screens as a user would.
 * Each test opens a module with Portal.openModule and waits with Host.runUntil for the
 * asynchronous loads. It then checks the views and, for links, what the portal stored. Helpers
 * find the link grid and the notification list, add links directly through FieldClient, and check
 * tile layout and the single earlier header. Two tests use the xlarge-land qualifier to reach the
 * tablet fragments.
 */
package com.gartetro.field.pad.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Lists.row;
import static support.Lists.rows;
import static support.Lists.tap;
import static support.Lists.title;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.field.R;
import com.gartetro.field.pad.SettingActivity;
import com.gartetro.field.pad.content.detail.LinkDetailActivity;
import com.gartetro.field.pad.content.detail.MobileHomeDetailActivity;
import com.gartetro.field.pad.view.ListEmptyLoadingView;
import com.galdatec.fieldandroid.model.MobileHomeItem;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.loopj.android.http.RequestParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;
import portal.PortalServer;
import support.Portal;

/** Links, the web view module and the mobile home portal, each from its tile. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndPortalTest {
	/**
	 * A new server is started for each test. Its address() builds the expected page URLs, and
	 * link() shows what the link screens saved.
	 */
	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		portal = Portal.start();
	}

	@After
	public void tearDown() {
		// JUnit runs @After even when a test fails, so the server is stopped whatever the outcome.
		portal.stop();
	}

	/**
	 * Returns the grid only once its adapter exists and holds at least one tile, so callers can
	 * index tiles right away. The wait's result is not asserted here, so an empty grid shows up in
	 * the caller's own checks.
	 */
	private static GridView links(TabModuleActivity module) {
		GridView grid = (GridView) module.findViewById(R.id.viewpagergridview);
		Host.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		return grid;
	}

	@Test
	public void phoneLinksOpenAddAndDeleteThroughThePortal() {
		TabModuleActivity module = Portal.openModule("link");
		// On a phone-sized screen the link module's main frame holds the phone list fragment.
		assertTrue(((Fragment) module.getSupportFragmentManager().findFragmentById(R.id.framelayout)) instanceof LinkListPhoneFragment);
		GridView grid = links(module);
		// The portal starts with two links. The grid adds the add tile after them, so it has three
		// tiles, and tile 2 is the add tile.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Company site", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.name)).getText().toString());

		// Tile 0 is the first link. A detail built from the intent the grid started must load that
		// link's page from this portal.
		tap(grid, 0);
		Intent open = shadowOf(module).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(LinkDetailActivity.class, open).setup().get();
		assertEquals("http://" + portal.address() + "/field/pages/site.html",
				shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
		// A second detail is recreated as after a rotation, and back must still finish it.
		ActivityController<LinkDetailActivity> turned = Robolectric.buildActivity(LinkDetailActivity.class, open).setup().recreate();
		turned.get().onBackPressed();
		assertTrue("back leaves a recreated link detail", turned.get().isFinishing());

		tap(grid, 2);
		Intent add = shadowOf(module).getNextStartedActivity();
		// The add tile opens SettingActivity, naming the link module through the add_linkmodule
		// string in the ModuleName extra.
		assertEquals(module.getString(R.string.add_linkmodule), add.getStringExtra("ModuleName"));
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, add).setup().get();
		// The condition holds at once, so this call only lets queued work run before the fields
		// are filled.
		Host.runUntil(() -> true);
		((EditText) settings.findViewById(R.id.name)).setText("Wiki");
		((EditText) settings.findViewById(R.id.link)).setText("wiki.example/start");
		settings.findViewById(R.id.okay).performClick();
		assertTrue(Host.runUntil(settings::isFinishing));
		assertEquals("http://wiki.example/start", portal.link("3").get("url").getAsString());
		Fragment list = module.getSupportFragmentManager().findFragmentById(R.id.framelayout);
		// A built settings activity does not hand its result back to the module, so the test
		// passes request code 100 and RESULT_OK to the list fragment itself. This is what makes
		// the list reload to four tiles.
		list.onActivityResult(100, Activity.RESULT_OK, add);
		assertTrue(Host.runUntil(() -> grid.getAdapter().getCount() == 4));

		// A long press on tile 0 switches the grid into delete mode. A tile view made afterwards
		// therefore shows its delete button.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
		View tile = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, tile.findViewById(R.id.delete).getVisibility());
		tile.findViewById(R.id.delete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The delete is confirmed with the dialog's negative button. After that the grid drops
		// back to three tiles and link 1 is gone from the portal.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.runUntil(() -> grid.getAdapter().getCount() == 3));
		assertTrue(portal.link("1") == null);
	}

	/** Two more links on the portal, four in all, as the add screen saves them. */
	private static void addTwoLinks() {
		// Logs in through Portal before calling the client directly, without any module screen.
		Portal.logIn();
		for (String title : new String[] { "Wiki", "Mail" }) {
			RequestParams params = new RequestParams();
			// The fields match what the add screen sends: an empty id, the title, a url and
			// linkType 1.
			params.put("id", "");
			params.put("title", title);
			params.put("url", "http://" + title.toLowerCase() + ".example");
			params.put("linkType", "1");
			// The callback is an anonymous class, so it cannot assign a captured local. A
			// one-element array gives it a flag that the lambda below can read.
			boolean[] saved = new boolean[1];
			FieldClient.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).insertBookmark(params,
					new FieldClientCallBack(org.robolectric.RuntimeEnvironment.getApplication()) {
						@Override
						public void fieldClientSuccess(Object result) {
							saved[0] = true;
						}
					});
			// Each insert must report success before the next one is sent, so Wiki is stored
			// before Mail.
			assertTrue(Host.runUntil(() -> saved[0]));
		}
	}

	/** Once laid out, each tile keeps clear of the others. */
	private static void assertTilesApart(android.view.ViewGroup grid) {
		// Waits for five tiles (four links plus the add tile) and for the last tile to be
		// measured. Unlaid views all have zero-size bounds, which Rect.intersects never reports as
		// overlapping, so the check would pass without testing anything.
		assertTrue(Host.runUntil(() -> grid.getChildCount() == 5 && grid.getChildAt(4).getHeight() > 0));
		// Each pair is checked once, with i below j, so five tiles give ten pairs.
		for (int i = 0; i < grid.getChildCount(); i++) {
			for (int j = i + 1; j < grid.getChildCount(); j++) {
				View a = grid.getChildAt(i);
				View b = grid.getChildAt(j);
				assertTrue("tiles " + i + " and " + j + " overlap", !android.graphics.Rect.intersects(
						new android.graphics.Rect(a.getLeft(), a.getTop(), a.getRight(), a.getBottom()),
						new android.graphics.Rect(b.getLeft(), b.getTop(), b.getRight(), b.getBottom())));
			}
		}
	}

	@Test
	public void fourLinksAndTheAddTileLieApart() {
		// Two links are added before the module opens, so its first load already has four links.
		addTwoLinks();
		assertTilesApart(links(Portal.openModule("link")));
	}

	@Test
	public void addingALinkRefusesAnInvalidAddress() {
		// The settings screen is built directly from an intent that names the add-link module,
		// without opening the link module first.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("ModuleName",
				org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.add_linkmodule))).setup().get();
		Host.runUntil(() -> true);
		((EditText) settings.findViewById(R.id.name)).setText("Broken");
		((EditText) settings.findViewById(R.id.link)).setText("not a link");
		settings.findViewById(R.id.okay).performClick();
		// An address that fails validation shows the link_invalid toast and leaves the screen
		// open.
		assertEquals(settings.getString(R.string.link_invalid), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(!settings.isFinishing());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletsShowTheLinksInPages() {
		TabModuleActivity module = Portal.openModule("link");
		// Under xlarge-land the main frame holds the pad fragment instead of the phone one.
		assertTrue(module.getSupportFragmentManager().findFragmentById(R.id.framelayout) instanceof LinkListPadFragment);
		com.gartetro.field.pad.view.ViewPagerGridView grid = (com.gartetro.field.pad.view.ViewPagerGridView) module.findViewById(R.id.viewpagergridview);
		assertTrue(Host.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));
		// On the tablet, tiles are child views of the paging grid and take long clicks themselves.
		// The test therefore waits for the first child to be long-clickable before pressing it.
		assertTrue(Host.runUntil(() -> grid.getChildCount() == 3 && grid.getChildAt(0).isLongClickable()));
		grid.getChildAt(0).performLongClick();
		assertEquals("the long-pressed tile offers delete", View.VISIBLE, grid.getChildAt(0).findViewById(R.id.delete).getVisibility());
		// The first module is finished before the links are added, so the module opened next loads
		// all four links.
		module.finish();

		addTwoLinks();
		assertTilesApart((android.view.ViewGroup) Portal.openModule("link").findViewById(R.id.viewpagergridview));
	}

	@Test
	public void webViewModuleLoadsThePageThePortalNames() {
		TabModuleActivity module = Portal.openModule("webView");
		WebView web = (WebView) module.findViewById(R.id.webview);
		// Waits until any URL has been loaded, then checks that it is the connect page on this
		// portal.
		assertTrue(Host.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null));
		assertEquals("http://" + portal.address() + "/field/pages/connect.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void mobileHomeListsRecentAndEarlierEntriesAndOpensTheirDetail() {
		TabModuleActivity module = Portal.openModule("mobilehome");
		AbsListView list = notifications(module);
		// The first page shows 21 rows, and the last of them loads more when clicked.
		assertTrue(Host.runUntil(() -> rows(list) == 21));
		// Row 0 is a header titled with the last string. Its time label reads two digits, two
		// digits and four digits, then updated, all in brackets.
		assertEquals(module.getString(R.string.last), title(list, 0));
		assertTrue(time(list, 0).matches("\\(\\d\\d/\\d\\d/\\d{4} updated\\)"));
		assertEquals("Fire drill on Friday", title(list, 1));
		// the next page adds two recent entries and, under an "earlier" header, two old ones
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// The second page grows the list from 21 to 26 rows: two recent entries, one earlier
		// header and two old entries.
		assertTrue(Host.runUntil(() -> rows(list) == 26));
		assertEquals("Canteen menu 20", title(list, 22));
		// Row 22 is the last recent entry and row 23 is the earlier header, whose time label ends
		// in started.
		assertEquals(module.getString(R.string.before), title(list, 23));
		assertTrue(time(list, 23).matches("\\(\\d\\d/\\d\\d/\\d{4} started\\)"));
		assertEquals("Holiday calendar", title(list, 24));

		tap(list, 1);
		Intent intent = shadowOf(module).getNextStartedActivity();
		// Tapping an entry starts MobileHomeDetailActivity rather than showing the detail in
		// place.
		assertEquals(MobileHomeDetailActivity.class.getName(), intent.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(MobileHomeDetailActivity.class, intent).setup().get();
		TextView summary = (TextView) detail.findViewById(R.id.summary);
		assertTrue(Host.runUntil(() -> summary.getText().length() > 0));
		assertEquals("Fire drill on Friday", summary.getText().toString());
		assertEquals("Admin office", ((TextView) detail.findViewById(R.id.user)).getText().toString());
		TextView content = (TextView) detail.findViewById(R.id.content);
		// The body text is waited for separately, after the summary and sender are shown.
		assertTrue(Host.runUntil(() -> content.getText().toString().contains("All staff meet in the yard")));
	}

	@Test
	public void whenTheWholeFirstPageIsOldMoreKeepsOneEarlierHeaderForIt() throws Exception {
		// every entry is older than a week, and the Notices tab gets more than a page of them
		JsonArray entries = Portal.data(portal).getAsJsonArray("mobileHome");
		// The loop runs over a deep copy, so appending to the array does not change what is being
		// iterated. Each copy gets homeType 2 and its id raised by 100, so copies do not share ids
		// with their originals.
		for (JsonElement element : entries.deepCopy()) {
			element.getAsJsonObject().addProperty("homeType", 2);
			element.getAsJsonObject().addProperty("id", element.getAsJsonObject().get("id").getAsInt() + 100);
			entries.add(element);
		}
		// Every entry, copies included, is moved ten days further back.
		for (JsonElement element : entries) {
			element.getAsJsonObject().addProperty("daysAgo", element.getAsJsonObject().get("daysAgo").getAsDouble() + 10);
		}
		TabModuleActivity module = Portal.openModule("mobilehome");
		// The main list is expected to hold 24 entries after its second page, and each Notices
		// page 30.
		assertOneEarlierHeader(notifications(module), 24);
		for (Fragment page : module.getSupportFragmentManager().getFragments()) {
			if (page instanceof MobileHomeNoticeFragment) {
				assertOneEarlierHeader(((ListEmptyLoadingView) page.getView().findViewById(R.id.emptyloadingview)).mListView, 30);
			}
		}
	}

	/**
	 * Loads the next page, then checks that the first item after the list's header views is one
	 * earlier header with id -2. Its page size must equal the entry count, and its update date
	 * must match the item that many places after it. For example, with 24 entries the list has 25
	 * rows, and the header's date must equal that of item 24 after the header.
	 */
	private static void assertOneEarlierHeader(ListView list, int entries) {
		assertTrue(Host.runUntil(() -> rows(list) == 21));
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		assertTrue(Host.runUntil(() -> rows(list) > 21));
		assertEquals(entries + 1, rows(list));
		MobileHomeItem header = (MobileHomeItem) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals(-2L, header.getId());
		assertEquals(entries, header.getPageSize().intValue());
		assertEquals(((MobileHomeItem) list.getAdapter().getItem(list.getHeaderViewsCount() + entries)).getUpdateDate(),
				header.getUpdateDate());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletsShowTheDetailBesideTheListAndFullScreen() {
		TabModuleActivity module = Portal.openModule("mobilehome");
		AbsListView list = notifications(module);
		assertTrue(Host.runUntil(() -> rows(list) == 21));
		tap(list, 2);
		View detail = module.findViewById(R.id.detail);
		assertTrue(Host.runUntil(() -> detail.findViewById(R.id.summary) != null
				&& "New parking rules".equals(((TextView) detail.findViewById(R.id.summary)).getText().toString())));
		// On the tablet the detail pane sits beside the list and takes more than half the window
		// width.
		assertTrue(detail.getWidth() * 2 > module.getWindow().getDecorView().getWidth());
		// Full screen replaces the list in the main frame with FullScreenFragment, which shows the
		// same entry.
		detail.findViewById(R.id.fullscreen).performClick();
		Host.runUntil(() -> true);
		Fragment full = module.getSupportFragmentManager().findFragmentById(R.id.framelayout);
		assertTrue(full instanceof FullScreenFragment);
		assertEquals("New parking rules", ((TextView) full.getView().findViewById(R.id.summary)).getText().toString());
	}

	/**
	 * Reads the time label of one row, using the row view from support.Lists.
	 */
	private static String time(AbsListView list, int row) {
		return ((TextView) row(list, row).findViewById(R.id.time)).getText().toString();
	}

	private static ListView notifications(TabModuleActivity module) {
		// A lambda cannot assign a local, so the array carries the found view out of the wait.
		// assertNotNull fails the test if the view never appeared.
		ListEmptyLoadingView[] view = new ListEmptyLoadingView[1];
		Host.runUntil(() -> (view[0] = (ListEmptyLoadingView) module.findViewById(R.id.emptyloadingview)) != null);
		assertNotNull(view[0]);
		return view[0].mListView;
	}
}
