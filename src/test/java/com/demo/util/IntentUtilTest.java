/*
 * Checks each IntentUtil helper against the intents Robolectric records as started. The email
 * helper must start a chooser that wraps a message/rfc822 intent. The SMS, contact, store-search
 * and map helpers must put their number, name, package query or geo URI into the intent's data or
 * extras.
 */
package com.demo.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The intents that IntentUtil hands to the device's apps carry what they are given. */
@RunWith(RobolectricTestRunner.class)
public class IntentUtilTest {

	@Test
	public void eachIntentCarriesItsArguments() throws Exception {
		// A real, fully set-up activity is needed so its shadow can record each startActivity
		// call.
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		IntentUtil.sendEmail(app, null, new String[] { "li.wei@example.com" }, null, "Hi", "Hello", null, null);
		// getNextStartedActivity takes the oldest recorded intent off the queue, so each check
		// reads the intent started by the call just before it.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real email intent in EXTRA_INTENT, and that inner intent holds
		// the MIME type.
		assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		IntentUtil.launchSms(app, "10086");
		assertEquals("smsto:10086", shadowOf(app).getNextStartedActivity().getDataString());

		IntentUtil.editContact(app, "Li Wei", "li.wei@example.com", null, null, null, null);
		assertEquals("Li Wei", shadowOf(app).getNextStartedActivity().getStringExtra(ContactsContract.Intents.Insert.NAME));

		IntentUtil.searchAppDetails(app, "com.example.notes");
		// The package name is expected inside a search query of the store URI, not as a direct
		// details link.
		assertEquals("market://search?q=pname:com.example.notes", shadowOf(app).getNextStartedActivity().getDataString());

		IntentUtil.launchMap(app, "geo:36.07,120.38");
		assertEquals("geo:36.07,120.38", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
