/*
 * Tests the backlogs module of TabModuleActivity against a PortalServer holding pending backlogs,
 * with the Browser shadow installed. Each tab is a page of a ViewPager inside the fragment in
 * R.id.framelayout. The visible page's list is found through the tag the pager's adapter gives
 * that page, and the tests wait on its row count because loading is asynchronous. They cover one
 * tab per portal folder, approving a selection with a comment, pull-to-refresh and the empty
 * message, paging with the more footer, opening a backlog's page, and the search history.
 */
package com.gartetro.field.pad.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.gartetro.field.R;
import com.gartetro.field.pad.content.detail.BacklogDetailActivity;
import com.gartetro.field.pad.service.SearchCacheDatabaseService;
import com.gartetro.field.pad.view.ListEmptyLoadingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import host.Browser;
import host.Host;
import portal.PortalServer;
import support.Portal;

import static support.Lists.rows;
import static support.Lists.title;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Browser.class)
public class BacklogModuleTest {
	private PortalServer portal;
	private TabModuleActivity module;

	@Before
	public void setUp() throws Exception {
		portal = Portal.start();
		module = Portal.openModule("backlogs");
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	/** The list of the page the pager shows. */
	private ListView list() {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) module.findViewById(R.id.pager);
		// android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives its pages,
		// so this finds the current tab's fragment in the module fragment's child manager.
		android.support.v4.app.Fragment page = module.getSupportFragmentManager().findFragmentById(R.id.framelayout)
				.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
		// Yields null until the page and its view exist, so callers can poll it before loading has
		// finished.
		return page == null || page.getView() == null ? null
				: ((ListEmptyLoadingView) page.getView().findViewById(R.id.emptyloadingview)).mListView;
	}

	/**
	 * Fails the test if the current page never reaches the given row count, and otherwise returns
	 * its list.
	 */
	private ListView loadedList(int rows) {
		assertTrue(Host.runUntil(() -> rows(list()) == rows));
		return list();
	}

	@Test
	public void tabsFollowThePortalsFoldersAndEachShowsItsPendingBacklogs() {
		assertEquals("Backlogs", ((TextView) module.findViewById(R.id.title)).getText().toString());
		assertEquals("Buy 20 laptops", title(loadedList(3), 0));
		LinearLayout tabs = (LinearLayout) module.findViewById(R.id.tab);
		assertEquals(3, tabs.getChildCount());
		assertEquals(View.VISIBLE, tabs.getVisibility());
		// the last page holds everything, so there is no "more" row
		assertEquals(0, list().getFooterViewsCount());

		tabs.getChildAt(2).performClick();
		assertEquals("Taxi to the airport", title(loadedList(1), 0));
	}

	@Test
	public void approvingSelectedBacklogsRemovesThemAndLowersTheCount() {
		ListView list = loadedList(3);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// A long press on the first row turns the footer into selection mode, and a plain click on
		// the second row then adds that row to the selection.
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getHeaderViewsCount(), 0);
		ViewSwitcher footer = (ViewSwitcher) module.findViewById(R.id.viewswitcher_footer);
		assertTrue(footer.getCurrentView() != footer.getChildAt(0));
		View second = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		list.performItemClick(second, list.getHeaderViewsCount() + 1, 0);

		module.findViewById(R.id.iv_backlog_submit).performClick();
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).getRootView();
		// This first approval has no comment, so it is refused with a toast and b1 stays PENDING
		// on the portal.
		dialog.findViewById(R.id.btn_agree).performClick();
		assertEquals(module.getString(R.string.suggestion_no_comment), ShadowToast.getTextOfLatestToast());
		assertEquals("PENDING", portal.backlog("b1").get("status").getAsString());

		module.findViewById(R.id.iv_backlog_submit).performClick();
		// The second press types a comment with quotes and braces, which must reach the portal
		// unchanged.
		dialog = ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).getRootView();
		((EditText) dialog.findViewById(R.id.et_suggestion)).setText("Approved: \"within budget\", {as planned}");
		dialog.findViewById(R.id.btn_agree).performClick();
		assertTrue(Host.runUntil(() -> rows(list()) == 1));
		assertEquals("Printer toner", title(list(), 0));
		assertEquals("AGREE", portal.backlog("b1").get("status").getAsString());
		assertEquals("AGREE", portal.backlog("b2").get("status").getAsString());
		assertEquals("Approved: \"within budget\", {as planned}", portal.backlog("b2").get("comment").getAsString());
		// Three pending backlogs remain on the portal after the two approvals.
		assertEquals(3, portal.pendingBacklogs());
	}

	@Test
	public void pullingTheListDownReloadsItAndAnEmptyFolderSaysSo() {
		ListView list = loadedList(3);
		// The portal's data is changed directly, so the list shows the change only after a pull
		// reloads it.
		portal.backlog("b3").addProperty("status", "AGREE");
		pull(list);
		assertTrue(Host.runUntil(() -> rows(list()) == 2));

		portal.backlog("b1").addProperty("status", "AGREE");
		portal.backlog("b2").addProperty("status", "AGREE");
		pull(list);
		TextView empty = (TextView) ((View) list.getParent()).findViewById(R.id.empty);
		// The empty label must be shown and laid out with a width, not only present.
		assertTrue(Host.runUntil(() -> rows(list()) == 0 && empty.isShown() && empty.getWidth() > 0));
		assertEquals(module.getString(R.string.content_empty), empty.getText().toString());
	}

	/**
	 * Simulates a pull-down: a down, a move and an up event at the same x, 590 px apart, handed
	 * straight to the list's onTouchEvent.
	 */
	private static void pull(ListView list) {
		long t = android.os.SystemClock.uptimeMillis();
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 10, 600, 0));
	}

	@Test
	public void moreLoadsTheNextPageAndARefreshAfterItStartsTheListAgain() throws Exception {
		// the first page is in before the portal gains more; the other tabs may still be asking
		ListView first = loadedList(3);
		// The 22 copies of b3 get their own ids and titles and are added to the portal's backlogs
		// array while holding the portal's monitor.
		synchronized (portal) {
			com.google.gson.JsonArray backlogs = Portal.data(portal).getAsJsonArray("backlogs");
			for (int i = 0; i < 22; i++) {
				com.google.gson.JsonObject copy = portal.backlog("b3").deepCopy();
				copy.addProperty("backlogId", "x" + i);
				copy.addProperty("backlogTitle", "Expense " + i);
				backlogs.add(copy);
			}
		}
		pull(first);
		// With 22 more rows the folder holds 25. The first page shows 20 rows plus the more
		// footer, and clicking the footer loads the other 5 and removes it.
		ListView list = loadedList(20);
		list.findViewById(R.id.pulltorefresh_footerview_id).performClick();
		assertTrue(Host.runUntil(() -> rows(list()) == 25));
		assertEquals(0, list().getFooterViewsCount());

		// chosen in the edit bar, rows show as chosen
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getHeaderViewsCount(), 0);
		list.performItemClick(list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list), list.getHeaderViewsCount() + 1, 0);
		Host.runUntil(() -> true);
		// The second row, clicked after the long press, is shown as selected, while the untouched
		// third row is not.
		assertTrue(list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.image_select).isSelected());
		assertTrue(!list.getChildAt(list.getHeaderViewsCount() + 2).findViewById(R.id.image_select).isSelected());

		module.findViewById(R.id.iv_backlog_submit).performClick();
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).getRootView();
		((EditText) dialog.findViewById(R.id.et_suggestion)).setText("Approved");
		dialog.findViewById(R.id.btn_agree).performClick();
		assertTrue(Host.runUntil(() -> "AGREE".equals(portal.backlog("b2").get("status").getAsString())));
		// After the approval the list starts again from its first page: 20 rows, Printer toner
		// first, and the more footer back.
		assertTrue(Host.runUntil(() -> rows(list()) == 20 && "Printer toner".equals(title(list(), 0))));
		assertEquals(1, list().getFooterViewsCount());
	}

	@Test
	public void aBacklogOpensItsPageAfterTheSimulatedLogin() {
		ListView list = loadedList(3);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// Clicking a row starts BacklogDetailActivity. Its intent is then replayed to build the
		// detail screen and check its title and the page URL built from the portal address.
		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		Intent intent = shadowOf(module).getNextStartedActivity();
		assertEquals(BacklogDetailActivity.class.getName(), intent.getComponent().getClassName());
		Activity detail = org.robolectric.Robolectric.buildActivity(BacklogDetailActivity.class, intent).setup().get();
		assertEquals("Buy 20 laptops", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		WebView web = (WebView) detail.findViewById(R.id.backlog_detail_webview);
		assertEquals("http://" + portal.address() + "/field/pages/backlog/b1.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void searchShowsTheMatchesAndKeepsTheWordInTheHistory() {
		loadedList(3);
		EditText search = (EditText) module.findViewById(R.id.search_edit);
		search.setText("Office chairs");
		module.findViewById(R.id.search_button).performClick();
		assertTrue(Host.runUntil(() -> rowsOfSearch() == 1));
		// After the results arrive, the searched word must be stored in the search cache database.
		assertTrue(new SearchCacheDatabaseService(module).findKey("Office chairs"));
	}

	/**
	 * Returns -1 until the current page's child fragment in realtivelayout is a
	 * BacklogSearchFragment with a view, and otherwise the row count of that fragment's list.
	 */
	private int rowsOfSearch() {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) module.findViewById(R.id.pager);
		android.support.v4.app.Fragment page = module.getSupportFragmentManager().findFragmentById(R.id.framelayout)
				.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
		android.support.v4.app.Fragment search = page.getChildFragmentManager().findFragmentById(R.id.realtivelayout);
		return search instanceof BacklogSearchFragment && search.getView() != null
				? rows(((BacklogSearchFragment) search).emptyloadingview.mListView) : -1;
	}
}
