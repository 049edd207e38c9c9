/*
 * Checks that WeatherClient, given a network-provider location with GPS switched off, first
 * returns a WeatherInfo without a city and later delivers the looked-up weather through its
 * callback. It also checks that a second request returns the kept result straight away. A
 * WeatherServer is created in setUp and stopped in tearDown, and the NoGeocoder shadow is
 * installed for every test.
 */
package com.galdatec.fieldandroid.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.galdatec.fieldandroid.model.WeatherInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.Host;
import host.NoGeocoder;
import weather.WeatherServer;

/** The weather of where the device is, through the map and weather services' stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoGeocoder.class)
public class WeatherClientTest {
	private WeatherServer services;

	@Before
	public void setUp() throws Exception {
		services = new WeatherServer(80);
	}

	@After
	public void tearDown() {
		services.stop();
	}

	/**
	 * Returns what getWeatherInfo hands back at once, while the later answer lands in fresh[0]. A
	 * one-element array is used because the anonymous callback can only capture effectively final
	 * locals.
	 */
	private static WeatherInfo fetch(WeatherClient client, WeatherInfo[] fresh) {
		return client.getWeatherInfo(new WeatherClient.IWeatherInfoCallback() {
			@Override
			public void result(WeatherInfo info) {
				fresh[0] = info;
			}
		});
	}

	@Test
	public void theWeatherOfTheNearestCityArrivesAndIsCached() {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(36.1);
		here.setLongitude(120.4);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		WeatherClient client = new WeatherClient(context);
		WeatherInfo[] fresh = new WeatherInfo[1];
		// The immediate result has no city yet, so the assertions below prove that the name
		// arrives later through the callback.
		assertNull(fetch(client, fresh).getCityName());
		assertTrue(Host.runUntil(() -> fresh[0] != null));
		assertEquals("青岛", fresh[0].getCityName());
		assertEquals("晴", fresh[0].getWeather());
		assertEquals("6℃", fresh[0].getCurrentTemp());

		// A second call with a new, unused array already carries the city name, which shows that
		// the client kept the earlier answer.
		assertEquals("青岛", fetch(client, new WeatherInfo[1]).getCityName());
	}
}
