package support;

import com.gartetro.field.pad.tool.PreferencesUtil;
import com.galdatec.fieldandroid.model.DataCenter;
import com.galdatec.fieldandroid.remote.FieldClient;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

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
		Field instance = FieldClient.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		DataCenter.getInstance().setModuleModelList(null);
		PortalServer portal = new PortalServer(0);
		PreferencesUtil.setString(RuntimeEnvironment.getApplication(), "server_address2", portal.address());
		return portal;
	}
}
