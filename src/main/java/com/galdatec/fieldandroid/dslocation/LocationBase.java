/*
 * Holds the context and the system LocationManager, which the constructor looks up once, for
 * subclasses that obtain a device location.
 */
package com.galdatec.fieldandroid.dslocation;

import android.content.Context;
import android.location.LocationManager;

/**
 * 位置基类
 * 
 */
public abstract class LocationBase {

	public static final String TAG_LOCATION = "Location";
	protected LocationManager locationManager;
	protected Context context;

	public LocationBase(Context context) {
		this.context = context;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

}
