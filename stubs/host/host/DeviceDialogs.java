/*
 * Stand-in for the device's managed dialogs: Activity.showDialog(int, Bundle) creates the dialog
 * through onCreateDialog(int, Bundle) once, prepares it with the bundle and shows it, as a device
 * does; Robolectric's own shadow creates it through onCreateDialog(int) instead.
 */
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

@Implements(Activity.class)
public class DeviceDialogs extends ShadowActivity {
	private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		Dialog dialog = dialogs.get(id);
		if (dialog == null) {
			dialog = reflector(ManagedDialogs.class, realActivity).onCreateDialog(id, args);
			if (dialog == null) {
				return false;
			}
			dialogs.put(id, dialog);
		}
		reflector(ManagedDialogs.class, realActivity).onPrepareDialog(id, dialog, args);
		dialog.show();
		return true;
	}

	@ForType(Activity.class)
	interface ManagedDialogs {
		Dialog onCreateDialog(int id, Bundle args);

		void onPrepareDialog(int id, Dialog dialog, Bundle args);
	}
}
