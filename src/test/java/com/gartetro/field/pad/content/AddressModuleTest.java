/*
 * Tests the addresses module, opened through Portal.openModule as a TabModuleActivity, with its
 * lists fetched from a PortalServer started for each test. Lists are awaited through
 * support.Lists.waitFor on the fragment manager, and rows are opened with tap. The tests check
 * three things. The department tree opens one level per tap, back returns to the parent, and a
 * rotation keeps a single root level. A contact's detail items start SMS, dial and mail intents.
 * Search narrows the list to the matching people.
 */
package com.gartetro.field.pad.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Lists.tap;
import static support.Lists.title;
import static support.Lists.waitFor;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetro.field.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import portal.PortalServer;
import support.Portal;

@RunWith(RobolectricTestRunner.class)
public class AddressModuleTest {
	private PortalServer portal;
	private TabModuleActivity module;
	private FragmentManager manager;

	@Before
	public void setUp() throws Exception {
		portal = Portal.start();
		module = Portal.openModule("addresses");
		manager = module.getSupportFragmentManager();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void theTreeOpensLevelByLevelAndBack() {
		// A second activity recreated from the module's intent simulates a rotation, after which
		// its realtivelayout must hold exactly one child.
		AbsListView root = waitFor(manager, 2);
		TabModuleActivity turned = Robolectric.buildActivity(TabModuleActivity.class, module.getIntent()).setup().recreate().get();
		assertEquals("one root level after a turn", 1, ((ViewGroup) turned.findViewById(R.id.realtivelayout)).getChildCount());
		// Rows are inflated straight from the adapter rather than read from the screen, so no
		// layout pass is needed to check their text.
		assertEquals("Sales department", ((TextView) root.getAdapter().getView(1, null, root).findViewById(R.id.tv_contact_name)).getText().toString());
		tap(root, 0);
		AbsListView sales = waitFor(manager, 2);
		assertEquals("Li Wei", ((TextView) sales.getAdapter().getView(1, null, sales).findViewById(R.id.tv_contact_name)).getText().toString());
		module.onBackPressed();
		waitFor(manager, 2);
		assertEquals("IT department", ((TextView) waitFor(manager, 2).getAdapter().getView(2, null, root).findViewById(R.id.tv_contact_name)).getText().toString());
	}

	@Test
	public void aContactsDetailDialsTextsAndMails() {
		// Two taps on the first row lead from the root to a department and then to its first
		// contact, whose detail fills framelayout_detail.
		tap(waitFor(manager, 2), 0);
		tap(waitFor(manager, 2), 0);
		View detail = module.findViewById(R.id.framelayout_detail);
		TextView name = (TextView) detail.findViewById(R.id.tv_contact_detail_name);
		assertEquals("Li Wei", name.getText().toString());
		LinearLayout items = (LinearLayout) detail.findViewById(R.id.item_container);
		assertEquals(3, items.getChildCount());

		// Each detail item has buttons for each type. itemdatatype1 on the first item sends an
		// SMS, and itemdatatype2 dials on the second item and mails on the third.
		items.getChildAt(0).findViewById(R.id.itemdatatype1).performClick();
		Intent sms = shadowOf(module).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800138000", sms.getDataString());
		items.getChildAt(1).findViewById(R.id.itemdatatype2).performClick();
		Intent dial = shadowOf(module).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:053288880000", dial.getDataString());
		items.getChildAt(2).findViewById(R.id.itemdatatype2).performClick();
		assertEquals("mailto:li.wei@example.com", shadowOf(module).getNextStartedActivity().getDataString());
	}

	@Test
	public void searchShowsTheMatchingPeople() {
		waitFor(manager, 2);
		((EditText) module.findViewById(R.id.search_edit)).setText("Wang");
		module.findViewById(R.id.search_button).performClick();
		AbsListView found = waitFor(manager, 1);
		assertEquals("Wang Fang", ((TextView) found.getAdapter().getView(1, null, found).findViewById(R.id.tv_contact_name)).getText().toString());
	}
}
