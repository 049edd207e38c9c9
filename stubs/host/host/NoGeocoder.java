/*
 * Stand-in for a device without a geocoding backend: the platform's Geocoder answers every
 * lookup with the IOException such a device gives, so apps fall back to a web geocoder.
 */
package host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.List;

@Implements(Geocoder.class)
public class NoGeocoder {

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		throw new IOException("Service not Available");
	}
}
