/*
 * Checks the launch sequence. SplashActivity must be finishing after 900 ms of main-looper time.
 * The first launch leads to WelcomeActivity and a later launch to InterimActivity, whose arrow
 * starts LoginActivity.
 */
package com.gartetro.field.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * Builds a new splash, advances the main looper by 900 ms so the splash can finish, and
	 * returns the activity it started. Calling it twice in one test makes the second launch a
	 * later one.
	 */
	private static Activity splashThenNext() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertTrue(splash.isFinishing());
		return Host.startNext(splash);
	}

	@Test
	public void firstRunShowsTheWelcomePagesOnceThenTheInterimPageLeadsToLogin() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationField);
		Activity welcome = splashThenNext();
		assertEquals(WelcomeActivity.class, welcome.getClass());

		Activity interim = splashThenNext();
		assertEquals(InterimActivity.class, interim.getClass());
		interim.findViewById(com.gartetro.field.R.id.iv_arrowImage).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(interim).getNextStartedActivity().getComponent().getClassName());
	}
}
