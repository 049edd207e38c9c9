/*
 * Finds a coarse location on a worker thread. It picks the best enabled provider for loose
 * criteria and uses that provider's cached fix, or else requests live updates, then polls the
 * cached fix every ten seconds until one appears. The answer reaches the LocationCallback through
 * a Handler bound to the thread that built this object, so the success and no-provider callbacks
 * run there. getLocation stores the callback and starts the thread, and a second call replaces the
 * shared callback field.
 */
package com.galdatec.fieldandroid.dslocation;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 非GPS方式获取位置
 * 
 * 
 */
public class LocationByNetwork extends LocationBase {

	/**
	 * Read by the worker thread and by posted runnables, so it must be set before the thread
	 * starts, as getLocation does.
	 */
	private LocationCallback callback;
	Thread thread;

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Gives the worker thread its own Looper, which requestLocationUpdates below uses as
			// the thread for listener calls.
			Looper.prepare();

			Criteria criteria = new Criteria();
			// 粗略精度
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			// 允许高功耗
			criteria.setPowerRequirement(Criteria.POWER_HIGH);
			// 不要求海拔
			criteria.setAltitudeRequired(false);
			// 不要求方位
			criteria.setBearingRequired(false);
			// 允许有花费
			criteria.setCostAllowed(true);
			// 不要求速度
			criteria.setSpeedRequired(false);

			// The true flag limits the choice to enabled providers, so null here means no provider
			// matches or none is switched on.
			String bestProvider = locationManager
					.getBestProvider(criteria, true);

			Log.i(TAG_LOCATION, "获得位置服务: " + bestProvider);

			// 没有缓存位置时请求位置更新
			if (bestProvider != null) {
				Location location = locationManager
						.getLastKnownLocation(bestProvider);
				if (location == null) {
					// Zero minimum time and distance ask for every update; the listener only logs
					// them, and the loop below reads the cached fix instead.
					locationManager.requestLocationUpdates(bestProvider, 0, 0,
							locationListener, Looper.myLooper());
				}
			} else {
				// The failure callback is posted like the success callback, so both run on the
				// constructing thread; the Looper is quit, so loop() returns and the thread ends.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onGetLocationFail("无法获取位置，请检查网络定位设置");
					}
				});
				Looper.myLooper().quit();
				Looper.loop();
				return;
			}

			while (true) {
				Location location = locationManager
						.getLastKnownLocation(bestProvider);

				if (location != null) {
					Log.i(TAG_LOCATION, "Latitude: " + location.getLatitude());
					Log.i(TAG_LOCATION, "Longitude: " + location.getLongitude());

					final Location finalCurrentLocation = location;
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
					// An interrupt reports failure directly on this worker thread, not through the
					// handler, and the loop then keeps polling.
					callback.onGetLocationFail(e.getMessage());
				}
			}

			// This runs only after a fix: the listener is removed and the Looper quit, so the
			// thread ends.
			locationManager.removeUpdates(locationListener);
			Looper.myLooper().quit();
			Looper.loop();
		}
	};

	/**
	 * Created during construction, so it is bound to the constructing thread's Looper; that thread
	 * must have a Looper or construction throws.
	 */
	Handler handler = new Handler();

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

	public LocationByNetwork(Context context) {
		super(context);
	}

	/**
	 * 获得位置信息
	 * 
	 * @param callback
	 *            回调函数
	 */
	public void getLocation(LocationCallback callback) {
		this.callback = callback;
		thread = new Thread(runnable);
		thread.start();
	}

}
