package support;

import android.content.Intent;

import com.gartetro.field.pad.content.TabModuleActivity;
import com.gartetro.field.pad.tool.PreferencesUtil;
import com.galdatec.fieldandroid.model.DataCenter;
import com.galdatec.fieldandroid.model.ModuleModel;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import host.Host;
import portal.PortalServer;

/**
 * Starts the portal stand-in for one test and points the app at it, as the service-address
 * screen would. The app's singletons live as long as the process; each test is a new process
 * here, so they are cleared first.
 */
public final class Portal {
	private Portal() {
	}

	public static PortalServer start() throws Exception {
		// Cleared by reflection, as the class offers no reset; this runs before the new address is
		// saved.
		Field instance = FieldClient.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		DataCenter.getInstance().setModuleModelList(null);
		Host.mountStorage();
		// Port 0 takes a free port, so runs don't clash; address() reports the one chosen.
		PortalServer portal = new PortalServer(0);
		PreferencesUtil.setString(RuntimeEnvironment.getApplication(), "server_address2", portal.address());
		// The stand-in speaks plain HTTP: the service-address screen's SSL box is off.
		PreferencesUtil.setBoolean(RuntimeEnvironment.getApplication(), "use_ssl_protocol", false);
		return portal;
	}

	/** The data the portal serves, as it keeps it, for a test to change. */
	public static JsonObject data(PortalServer portal) throws Exception {
		Field data = PortalServer.class.getDeclaredField("data");
		data.setAccessible(true);
		// The server's live object, not a copy: changes show in its next answers.
		return (JsonObject) data.get(portal);
	}

	/**
	 * Logs in and opens the module with the given uri as its tile on the module home does: the
	 * portal's module list, then TabModuleActivity with that module.
	 */
	public static TabModuleActivity openModule(String uri) {
		for (ModuleModel module : loadModules()) {
			if (module.getUri().equals(uri)) {
				Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabModuleActivity.class);
				intent.putExtra("ModuleModel", module);
				// setup() takes the activity through create, start and resume; the step after lets
				// work it posts run.
				TabModuleActivity activity = Robolectric.buildActivity(TabModuleActivity.class, intent).setup().get();
				Host.runUntil(() -> true);
				return activity;
			}
		}
		// Also reached when the portal lists no module at all.
		throw new AssertionError("no module " + uri);
	}

	/** Logs in and keeps the portal's module list in DataCenter, as the login screen does. */
	@SuppressWarnings("unchecked")
	public static List<ModuleModel> loadModules() {
		logIn();
		// A one-slot array, since the anonymous callback can only capture effectively final
		// locals.
		final List<ModuleModel>[] modules = new List[1];
		FieldClient.getInstance(RuntimeEnvironment.getApplication())
				.getModuleList(new FieldClientCallBack(RuntimeEnvironment.getApplication()) {
					@Override
					public void fieldClientSuccess(Object result) {
						modules[0] = (List<ModuleModel>) result;
					}
				});
		// Waits at most runUntil's 30 s for the callback.
		Host.runUntil(() -> modules[0] != null);
		DataCenter.getInstance().setModuleModelList(modules[0]);
		return modules[0];
	}

	/** Logs in as demo as the login screen does, so that later calls carry the token. */
	public static void logIn() {
		final boolean[] done = new boolean[1];
		RequestParams params = new RequestParams();
		params.put("name", "demo");
		params.put("password", "secret");
		FieldClient.getInstance(RuntimeEnvironment.getApplication()).login(params,
				new FieldClientCallBack(RuntimeEnvironment.getApplication()) {
					@Override
					public void fieldClientSuccess(Object result) {
						// Saved only on success, so a failed login leaves the stored name and
						// password as they were.
						PreferencesUtil.setString(RuntimeEnvironment.getApplication(), "name", "demo");
						PreferencesUtil.setString(RuntimeEnvironment.getApplication(), "password", "secret");
						done[0] = true;
					}
				});
		// Fails after runUntil's 30 s when no success callback comes.
		if (!Host.runUntil(() -> done[0])) {
			throw new AssertionError("login failed");
		}
	}
}
