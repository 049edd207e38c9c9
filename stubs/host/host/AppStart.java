/*
 * The start: what the device and its user do to run the app here. It starts the portal
 * stand-in, points the app's service-address setting at it, starts the launcher activity
 * (SplashActivity) under Robolectric and lets the app's own timers and screens run, taps through
 * them as a user would (welcome, interim arrow, login as demo/secret) and writes a PNG of each
 * screen it reaches into target/screens/; on the module home, the portal's update dialog, whose
 * "Download" it taps. Run it with the README's start command.
 */
package host;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.gartetro.field.R;
import com.gartetro.field.pad.ModuleActivity;
import com.gartetro.field.pad.SplashActivity;
import com.gartetro.field.pad.tool.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import portal.PortalServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		PortalServer portal = new PortalServer(Integer.getInteger("portal.port", 0));
		try {
			PreferencesUtil.setString(RuntimeEnvironment.getApplication(), "server_address2", portal.address());
			// The stand-in speaks plain HTTP: the service-address screen's SSL box is off.
			PreferencesUtil.setBoolean(RuntimeEnvironment.getApplication(), "use_ssl_protocol", false);
			Host.mountStorage();
			Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
			Host.screenshot(screen, "1-splash");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			screen = Host.startNext(screen);
			int n = 2;
			if (screen.findViewById(R.id.viewpage) != null) {
				Host.screenshot(screen, n++ + "-welcome");
				((android.support.v4.view.ViewPager) screen.findViewById(R.id.viewpage)).setCurrentItem(3, false);
				Host.runUntil(() -> true);
				Host.screenshot(screen, n++ + "-welcome-last");
				clickStart(screen);
				screen = Host.startNext(screen);
			}
			Host.screenshot(screen, n++ + "-interim");
			screen.findViewById(R.id.iv_arrowImage).performClick();
			screen = Host.startNext(screen);
			Host.screenshot(screen, n++ + "-login");
			((EditText) screen.findViewById(R.id.et_account)).setText("demo");
			((EditText) screen.findViewById(R.id.et_password)).setText("secret");
			screen.findViewById(R.id.onlogin).performClick();
			final Activity login = screen;
			Host.runUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
			screen = Host.startNext(screen);
			assertNotNull("the module home opens", screen);
			Host.runFor(2000);
			Host.screenshot(screen, n++ + "-module-home");
			android.app.AlertDialog update = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
			if (update != null && update.isShowing()) {
				update.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
				Host.runUntil(() -> true);
				System.out.println("Update dialog: Download opens " + shadowOf(screen).getNextStartedActivity().getData());
			}
			System.out.println("Screens written to target/screens/; last: " + screen.getClass().getSimpleName()
					+ (screen instanceof ModuleActivity ? "" : " (not the module home)"));
		} finally {
			portal.stop();
		}
	}

	private static void clickStart(Activity welcome) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) welcome.findViewById(R.id.viewpage);
		for (int i = 0; i < pager.getChildCount(); i++) {
			android.view.View start = pager.getChildAt(i).findViewById(R.id.welcome_start);
			if (start != null && start.getVisibility() == android.view.View.VISIBLE) {
				start.performClick();
				return;
			}
		}
	}
}
