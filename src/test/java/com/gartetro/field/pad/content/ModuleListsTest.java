/*
 * Robolectric tests for the document, report, video and list view modules, with the Browser shadow
 * installed and a portal server started before and stopped after every test. Each test opens a
 * module with Portal.openModule, waits on a fragment manager with Lists.waitFor for the shown
 * list, taps rows, and checks the intent or detail page that follows. Searches are typed into the
 * module's search field and clicked. Four of the five tests also recreate the module screen and
 * check that it holds one list level.
 */
package com.gartetro.field.pad.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Lists.rows;
import static support.Lists.tap;
import static support.Lists.title;
import static support.Lists.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.AbsListView;

import com.gartetro.field.R;
import com.gartetro.field.pad.content.detail.DocumentDetailActivity;
import com.gartetro.field.pad.content.detail.ListViewDetailActivity;
import com.gartetro.field.pad.content.detail.ReportDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.Browser;
import host.Host;
import portal.PortalServer;
import support.Lists;
import support.Portal;

/** Documents, reports, videos and list views: each module from its tile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Browser.class)
public class ModuleListsTest {
	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		portal = Portal.start();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	/**
	 * Document and report search results are held by the child manager of the fragment in the main
	 * frame, not by the activity's own manager.
	 */
	private static FragmentManager searchOf(TabModuleActivity module) {
		return module.getSupportFragmentManager().findFragmentById(R.id.framelayout).getChildFragmentManager();
	}

	private static void search(TabModuleActivity module, String word) {
		((EditText) module.findViewById(R.id.search_edit)).setText(word);
		module.findViewById(R.id.search_button).performClick();
	}

	/** Opens the detail activity the module asked for and returns its web view's page. */
	private static String detailPage(Activity from, Class<? extends Activity> type, int webView) {
		// Takes the next started intent, so this must be called right after the tap that started
		// the detail. It fails if that intent targets another class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(type, intent).setup().get();
		return shadowOf((WebView) detail.findViewById(webView)).getLastLoadedUrl();
	}

	/** The module's screen recreated, as after a turn, holds its first list level once. */
	private static void assertOneLevelAfterATurn(TabModuleActivity module) {
		TabModuleActivity turned = Robolectric.buildActivity(TabModuleActivity.class, module.getIntent()).setup().recreate().get();
		// A single child in realtivelayout means recreating the screen did not stack a second copy
		// of the list level.
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.realtivelayout)).getChildCount());
	}

	@Test
	public void documentsOpenFoldersAndDownloadAFileIntoTheAppsStorageThenOpenIt() throws Exception {
		TabModuleActivity module = Portal.openModule("documents");
		FragmentManager manager = module.getSupportFragmentManager();
		AbsListView root = waitFor(manager, 2);
		assertEquals("Policies", title(root, 0));
		assertOneLevelAfterATurn(module);
		tap(root, 0);
		AbsListView policies = waitFor(manager, 2);
		assertEquals("Employee handbook", title(policies, 0));
		tap(policies, 0);
		// The file is expected in the app's external files directory under the document's file
		// name.
		File file = new File(module.getExternalFilesDir(null), "handbook.txt");
		// The open intent comes only after the download, so waiting for it also waits for the file
		// to be written.
		assertTrue(Host.runUntil(() -> shadowOf(module).peekNextStartedActivity() != null));
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("Employee handbook"));
		Intent open = shadowOf(module).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());
		assertEquals(file.getAbsolutePath(), open.getData().getPath());

		// Back leaves the Policies folder, and the root level with its two rows is shown again.
		module.onBackPressed();
		assertEquals(2, rows(waitFor(manager, 2)));
		assertEquals("Policies", title(Lists.shown(manager), 0));
	}

	@Test
	public void documentSearchOpensTheDetailAndClearingDropsTheResults() {
		TabModuleActivity module = Portal.openModule("documents");
		waitFor(module.getSupportFragmentManager(), 2);
		search(module, "Travel");
		AbsListView found = waitFor(searchOf(module), 1);
		assertEquals("Travel policy", title(found, 0));
		tap(found, 0);
		assertEquals("http://" + portal.address() + "/field/files/travel.txt",
				detailPage(module, DocumentDetailActivity.class, R.id.document_detail_webview));

		// Clearing the search removes the results fragment from realtivelayout.
		module.findViewById(R.id.search_clear).performClick();
		Host.runUntil(() -> true);
		assertNull(searchOf(module).findFragmentById(R.id.realtivelayout));
	}

	@Test
	public void reportsOpenTheirPageAfterTheSimulatedLoginAndCanBeSearched() {
		TabModuleActivity module = Portal.openModule("reports");
		FragmentManager manager = module.getSupportFragmentManager();
		AbsListView root = waitFor(manager, 2);
		assertEquals("Sales", title(root, 0));
		assertOneLevelAfterATurn(module);
		tap(root, 0);
		AbsListView sales = waitFor(manager, 2);
		tap(sales, 1);
		// Row 1 in the Sales folder opens report r2 in ReportDetailActivity.
		assertEquals("http://" + portal.address() + "/field/pages/report/r2.html",
				detailPage(module, ReportDetailActivity.class, R.id.wv_report));

		search(module, "Monthly");
		assertEquals("Monthly sales", title(waitFor(searchOf(module), 1), 0));
		// With a search open, back closes the search before anything else.
		module.onBackPressed();
		Host.runUntil(() -> true);
		assertNull("back closes the search first", searchOf(module).findFragmentById(R.id.realtivelayout));
	}

	@Test
	public void videosPlayThroughTheVideoIntentAndSearchesLookInTheOpenFolder() {
		TabModuleActivity module = Portal.openModule("videos");
		FragmentManager manager = module.getSupportFragmentManager();
		AbsListView root = waitFor(manager, 2);
		assertEquals("Welcome to the company", title(root, 1));
		assertOneLevelAfterATurn(module);
		tap(root, 1);
		// A video row starts an ACTION_VIEW intent for video/mp4 directly, with no detail screen
		// in between.
		Intent play = shadowOf(module).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertEquals("http://" + portal.address() + "/field/files/welcome.mp4", play.getDataString());

		// Row 0 of the root is a folder, and tapping it shows that folder's list.
		tap(root, 0);
		// the folder's video names its Android stream in a JSON url
		tap(waitFor(manager, 2), 0);
		assertEquals("http://" + portal.address() + "/field/files/fire-safety.mp4",
				shadowOf(module).getNextStartedActivity().getDataString());

		search(module, "Fire");
		// Video search results are read from the activity's own manager, unlike the document and
		// report results.
		assertEquals("Fire safety", title(waitFor(manager, 1), 0));
		// a second search in a row looks in the same folder
		search(module, "Forklift");
		assertTrue(Host.runUntil(() -> rows(Lists.shown(manager)) == 1
				&& "Forklift driving".equals(title(Lists.shown(manager), 0))));
	}

	@Test
	public void listViewsOpenTheirRowsPageAndAnApprovalThereReloadsTheList() throws Exception {
		TabModuleActivity module = Portal.openModule("listView");
		AbsListView root = waitFor(module.getSupportFragmentManager(), 2);
		assertEquals("Suppliers", title(root, 0));
		assertOneLevelAfterATurn(module);
		tap(root, 0);
		Intent open = shadowOf(module).getNextStartedActivity();
		ListViewDetailActivity detail = Robolectric.buildActivity(ListViewDetailActivity.class, open).setup().get();
		WebView web = (WebView) detail.findViewById(R.id.backlog_detail_webview);
		String page = "http://" + portal.address() + "/field/pages/list/suppliers.html";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		// the portal drops the approved row; the detail's page goes to __agree__
		Portal.data(portal).getAsJsonArray("listViews").remove(0);
		// Calls the web view client with the __agree__ URL as if the page had gone there. The
		// detail then sets a result, which the test passes back to the module by hand.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "/__agree__");
		shadowOf(module).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// The module reloads and, with Suppliers removed on the portal, shows a one-row list
		// headed by Projects.
		assertEquals("Projects", title(waitFor(module.getSupportFragmentManager(), 1), 0));
	}
}
