package com.galdatec.fieldandroid.dslocation;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 使用GPS获取地理位置
 * 
 * 
 */
public class LocationByGps extends LocationBase {

	private LocationCallback callback;
	Thread thread;
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// This thread gets its own Looper so that requestLocationUpdates can deliver updates
			// to it through Looper.myLooper().
			Looper.prepare();

			// getProvider returns null when the device has no GPS provider; the failure is then
			// posted like the success callback and the thread ends.
			LocationProvider provider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
			if (provider == null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onGetLocationFail("无法获取位置，请检查GPS定位设置");
					}
				});
				return;
			}
			String serviceName = provider.getName();
			Location location = locationManager
					.getLastKnownLocation(serviceName);

			// 没有缓存位置时请求位置更新
			if (location == null) {
				// Updates are requested only when there is no cached fix. Zero time and zero
				// distance ask for every update, and the listener only logs them; the loop below
				// polls for the result.
				locationManager.requestLocationUpdates(serviceName, 0, 0,
						locationListener, Looper.myLooper());
			}
			try {
				locationManager.addGpsStatusListener(gpsListener);
			} catch (UnsupportedOperationException e) {
				// Newer platforms refuse GpsStatus listeners; the fix is still polled below.
				Log.w(TAG_LOCATION, e.getMessage());
			}
			
			// This polls the cached fix every 10 seconds until one exists. The callback is posted
			// once and the loop ends. Without a fix it never ends.
			while (true) {
				location = locationManager .getLastKnownLocation(serviceName);

				if (location != null) {
					Log.i(TAG_LOCATION, "Latitude: " + location.getLatitude());
					Log.i(TAG_LOCATION, "Longitude: " + location.getLongitude());

					final Location finalCurrentLocation = location;
					// The callback is posted to the handler, so it runs on the thread that
					// constructed this object, not on the worker thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onGetLocationSuccess(finalCurrentLocation);
						}
					});

					break;
				} else {
					Log.i(TAG_LOCATION, "Latitude: 0");
					Log.i(TAG_LOCATION, "Longitude: 0");
				}

				// 每隔10秒重新获取位置
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					Log.e(TAG_LOCATION, e.getMessage());
					// After an interruption the failure callback runs on the worker thread and the
					// loop keeps polling. It can fire once per interrupt.
					callback.onGetLocationFail(e.getMessage());
				}
			}
			// The loop is reached only after a fix: the listeners are removed and the Looper is
			// quit first, so loop() returns and this thread ends.
			locationManager.removeUpdates(locationListener);
			try {
				locationManager.removeGpsStatusListener(gpsListener);
			} catch (UnsupportedOperationException e) {
				// Refused like the add above.
			}
			Looper.myLooper().quit();
			Looper.loop();
		}
	};

	/**
	 * A no-arg Handler binds to the constructing thread's Looper, so this class must be
	 * constructed on a thread that has one, such as the main thread.
	 */
	Handler handler = new Handler();
	private GpsStatus gpsstatus;

	// gps状态监听
	private GpsStatus.Listener gpsListener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			// Passing null makes the platform allocate a new GpsStatus on each event.
			gpsstatus = locationManager.getGpsStatus(null);
			switch (event) {
			case GpsStatus.GPS_EVENT_STOPPED: // 定位停止
			{
				Log.i(TAG_LOCATION, "GPS_EVENT_STOPPED");
				break;
			}
			}
		}
	};

	// 位置监听器
	protected LocationListener locationListener = new LocationListener() {

		/** 位置改变 **/
		@Override
		public void onLocationChanged(Location location) {
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
			Log.d(TAG_LOCATION, "onLocationChanged:经度" + longitude + ",纬度"
					+ latitude);
		}

		/** 状态改变 **/
		@Override
		public void onStatusChanged(String SERVICE__NAME, int STATUS,
				Bundle extras) {
			Log.i(TAG_LOCATION, "onStatusChanged:状态" + SERVICE__NAME);
		}

		/** 位置提供者可用 **/
		@Override
		public void onProviderEnabled(String SERVICE__NAME) {
			Log.i(TAG_LOCATION, "onProviderEnabled:" + SERVICE__NAME);
		}

		/** 位置提供者不可用 **/
		@Override
		public void onProviderDisabled(String SERVICE__NAME) {
			Log.i(TAG_LOCATION, "onProviderDisabled:" + SERVICE__NAME);
		}
	};

	public LocationByGps(Context context) {
		super(context);
	}

	/**
	 * 获得位置信息
	 * 
	 * @param callback
	 *            回调函数
	 */
	public void getLocation(LocationCallback callback) {
		// Each call starts a new thread. A later call replaces the callback that any earlier
		// thread will read.
		this.callback = callback;
		thread = new Thread(runnable);
		thread.start();
		Log.i(TAG_LOCATION, "running...");
	}

}
