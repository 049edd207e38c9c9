/*
 * Drives LocationService and LocationByNetwork against Robolectric's location manager. Each test
 * enables, disables or removes providers and plants last-known fixes through the manager's shadow.
 * The ask helper then requests a rough or precise location and waits for the callback. It returns
 * either the Location or the failure text, and records in answeredOn which thread answered.
 */
package com.galdatec.fieldandroid.dslocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/** Rough and precise location, with Robolectric's location manager as the device's. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

	/**
	 * Builds a fix for the given provider, stamped with the current time.
	 */
	static Location at(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** The thread the last answer came on. */
	private static Thread answeredOn;

	/** Asks for a location and returns the callback's answer: a Location or the failure text. */
	private static Object ask(boolean precise) {
		// A one-element array lets the anonymous callback hand its answer back to this method.
		final Object[] answer = new Object[1];
		LocationCallback callback = new LocationCallback() {
			@Override
			public void onGetLocationSuccess(Location location) {
				answeredOn = Thread.currentThread();
				answer[0] = location;
			}

			@Override
			public void onGetLocationFail(String message) {
				answeredOn = Thread.currentThread();
				answer[0] = message;
			}
		};
		Context context = RuntimeEnvironment.getApplication();
		if (precise) {
			LocationService.getInstance().getPreciseLocation(context, callback);
		} else {
			LocationService.getInstance().getRoughLocation(context, callback);
		}
		// The condition holds as soon as either callback has stored something, whether a Location
		// or a failure message.
		Host.runUntil(() -> answer[0] != null);
		return answer[0];
	}

	private static LocationManager manager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	@Test
	public void roughLocationComesFromTheNetworkProvider() {
		// GPS is off and network is on, so only the planted network fix can supply the rough
		// location.
		shadowOf(manager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(LocationManager.NETWORK_PROVIDER, 36.07, 120.38));
		Location location = (Location) ask(false);
		assertEquals(36.07, location.getLatitude(), 1e-6);
		assertEquals(120.38, location.getLongitude(), 1e-6);
	}

	@Test
	public void roughLocationFailsWithoutAnEnabledProvider() {
		shadowOf(manager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With GPS, network and passive all disabled, the rough request has no provider to ask.
		shadowOf(manager()).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		assertTrue(ask(false) instanceof String);
		// The failure must reach the callback on the main looper's thread, not on a worker.
		assertEquals("the failure comes on the asking thread", Looper.getMainLooper().getThread(), answeredOn);
	}

	@Test
	public void preciseLocationFailsWithoutAGpsProvider() {
		// The GPS provider is removed outright rather than only disabled.
		shadowOf(manager()).removeProvider(LocationManager.GPS_PROVIDER);
		assertTrue(ask(true) instanceof String);
	}

	@Test
	public void theWorkerEndsOnceItHasAFix() throws Exception {
		shadowOf(manager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(LocationManager.NETWORK_PROVIDER, 36.07, 120.38));
		// LocationByNetwork is used directly with a null callback, so only its worker thread's
		// lifetime is checked.
		LocationByNetwork network = new LocationByNetwork(RuntimeEnvironment.getApplication());
		network.getLocation(null);
		// The join waits up to 5 seconds; a thread still alive after that counts as a worker that
		// never stopped.
		network.thread.join(5000);
		assertFalse(network.thread.isAlive());
	}

	@Test
	public void preciseLocationComesFromGps() {
		// Only GPS is set up here, so the precise answer must come from its planted fix.
		shadowOf(manager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 39.9, 116.4));
		Location location = (Location) ask(true);
		assertEquals(39.9, location.getLatitude(), 1e-6);
	}
}
