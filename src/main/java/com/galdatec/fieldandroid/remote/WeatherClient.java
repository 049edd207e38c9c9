/*
 * Looks up the weather for the device's rough location and caches the raw JSON response in an
 * app-private file. getWeatherInfo returns the cached data at once. It then gets a location in the
 * background and turns it into place names with the platform Geocoder, or with an HTTP geocode
 * request if that throws. It matches a name against the bundled city_code.json asset to get a city
 * code and fetches that code's weather. Each fresh response overwrites the cache and goes to the
 * caller's callback.
 */
package com.galdatec.fieldandroid.remote;

import android.content.Context;
import android.content.res.AssetManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.galdatec.fieldandroid.dslocation.LocationCallback;
import com.galdatec.fieldandroid.dslocation.LocationService;
import com.galdatec.fieldandroid.model.WeatherInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherClient {

	private static final String WEATHER_CACHE_FILENAME = "weather_cache.dat";

	public static final String TAG_WEATHER = "Weather";

	private static final String WEATHER_SERVICE_URL = "http://m.weather.com.cn/data/%s.html";

	private static final String CITY_CODE_FILENAME = "city_code.json";

	private static final String GOOGLE_MAP_API = "http://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&sensor=true";

	AsyncHttpClient client = new RetainingHttpClient();
	private Context context;

	public WeatherClient(Context context) {
		this.context = context;
	}

	private String getGoogleMapPath(double longitude, double latitude) {
		return String.format(GOOGLE_MAP_API, longitude, latitude);
	}

	private String getWeatherServiceUrl(String cityCode) {
		return String.format(WEATHER_SERVICE_URL, cityCode);
	}

	/**
	 * Reads only the first element of results and collects every component's long_name in response
	 * order. If a key is missing or results is empty, the exception is printed and the names
	 * gathered so far, possibly none, are returned.
	 */
	private List<String> getCityNameFromGoogleJsonObject(JSONObject jsonObject) {
		List<String> cityNames = new ArrayList<String>();
		try {
			JSONArray address_components = jsonObject.getJSONArray("results")
					.getJSONObject(0).getJSONArray("address_components");
			int length = address_components.length();
			for (int i = 0; i < length; i++) {
				JSONObject add = address_components.getJSONObject(i);
				if (add != null) {
					cityNames.add(add.getString("long_name"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cityNames;
	}

	private void getCityByLongitudeAndLatitude(double longitude,
			double latitude, final ILongitudeAndLatitudeToCityCallback callback) {
		// The URL takes latitude first, which is the order the latlng parameter expects.
		String url = String.format(GOOGLE_MAP_API, latitude, longitude);
		client.addHeader("Accept-Language", "zh-CN");
		// On failure only the stack trace is printed, so the callback never runs and no weather is
		// fetched.
		client.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				Log.i(TAG_WEATHER, "" + jsonObject);
				List<String> cityNames = getCityNameFromGoogleJsonObject(jsonObject);
				if (callback != null) {
					callback.result(cityNames);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				error.printStackTrace();
			}

		});
	}

	/**
	 * The callback must be non-null here, and no failure method is overridden, so a failed request
	 * leaves both the cache and the callback untouched.
	 */
	private void getWeatherInfoAsync(String cityCode,
			final IWeatherInfoCallback callback) {
		String url = getWeatherServiceUrl(cityCode);
		client.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				Log.i(TAG_WEATHER, "天气返回结果：" + jsonObject);
				// The cache is written before the callback runs, so the next getWeatherInfo call
				// returns this response.
				writeWeatherToFile("" + jsonObject);
				WeatherInfo info = new WeatherInfo("" + jsonObject);
				callback.result(info);
			}

		});
	}

	/**
	 * The result comes from the cache alone, with empty content on first run; fresh data arrives
	 * only through the callback. If the location lookup fails, an error is logged and the callback
	 * never fires.
	 */
	public WeatherInfo getWeatherInfo(final IWeatherInfoCallback callback) {
		String strWeatherContent = readWeatherFromFile();
		WeatherInfo info = new WeatherInfo(strWeatherContent);
		LocationService.getInstance().getRoughLocation(this.context,
				new LocationCallback() {

					@Override
					public void onGetLocationSuccess(Location location) {
						Geocoder geoCoder = new Geocoder(context);
						List<String> cityNames = new ArrayList<String>();
						try {
							// Admin-area names have 市 stripped so they can equal the asset's city
							// names.
							List<Address> list = geoCoder.getFromLocation(
									location.getLatitude(),
									location.getLongitude(), 99);
							// A null admin area throws on replace and ends the loop early, keeping
							// the names already added.
							try {
								for (int i = 0; i < list.size(); i++) {
									cityNames.add(list.get(i).getAdminArea()
											.replace("市", ""));
									Log.i("Location", list.get(i)
											.getAdminArea().replace("市", ""));
								}
							} catch (Exception e) {
							}
							String cityCode = getCityCode(cityNames);
							Log.i("Location", cityCode);
							getWeatherInfoAsync(cityCode, callback);
						} catch (Exception e) {
							getCityByLongitudeAndLatitude(
									location.getLongitude(),
									location.getLatitude(),
									new ILongitudeAndLatitudeToCityCallback() {
										@Override
										public void result(List<String> cityNames) {
											String code = getCityCode(cityNames);
											Log.i("Location", code);
											getWeatherInfoAsync(code, callback);
										}
									});
						}
					}

					@Override
					public void onGetLocationFail(String error) {
						Log.e("Location", error);
					}
				});

		if (!strWeatherContent.equals("")) {
			info = new WeatherInfo(strWeatherContent);
		}
		return info;
	}

	/**
	 * Reads the whole asset in 1 KB chunks using the default charset. It returns an empty string
	 * if the asset can't be opened, and the bytes read so far if a read fails.
	 */
	private String getCityCodeFromAssetFile() {
		AssetManager manager = this.context.getAssets();
		InputStream inputStream;
		String codes = "";
		try {
			inputStream = manager.open(CITY_CODE_FILENAME,
					AssetManager.ACCESS_RANDOM);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			try {
				while ((len = inputStream.read(buf)) != -1) {
					outputStream.write(buf, 0, len);
				}
				outputStream.close();
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			codes = outputStream.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return codes;
	}

	/**
	 * Walks the provinces and their cities in file order and returns the code of the first city
	 * name found in cityNames. For example, names [A, B] give the code of whichever of A or B
	 * appears first in the file. Invalid JSON or no match gives an empty string.
	 */
	private String getCityCode(List<String> cityNames) {
		String content = getCityCodeFromAssetFile();
		try {
			JSONObject jsonObject = new JSONObject(content);
			JSONArray provinces = jsonObject.getJSONArray("城市代码");
			int provinceLength = provinces.length();
			for (int i = 0; i < provinceLength; i++) {
				JSONArray cities = provinces.getJSONObject(i).getJSONArray("市");
				for (int j = 0; j < cities.length(); j++) {
					String name = cities.getJSONObject(j).getString("市名");
					if (cityNames.contains(name)) {
						return cities.getJSONObject(j).getString("编码");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	private String getAppFileDir() {
		return this.context.getApplicationContext().getFilesDir()
				.toString();
	}

	/**
	 * This is the same file that openFileOutput and openFileInput reach by name.
	 */
	private String getWeatherFileName() {
		return new StringBuilder(getAppFileDir()).append("/")
				.append(WEATHER_CACHE_FILENAME).toString();
	}

	/**
	 * Overwrites the cache with the string's default-charset bytes; errors are only printed.
	 */
	private void writeWeatherToFile(String weatherInfo) {

		FileOutputStream outputStream;
		try {
			outputStream = context
					.openFileOutput(WEATHER_CACHE_FILENAME, Context.MODE_PRIVATE);
			outputStream.write(weatherInfo.getBytes());
			outputStream.flush();
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the file is missing, an empty cache file is created and an empty string is returned.
	 */
	private String readWeatherFromFile() {
		try {
			FileInputStream inputStream = context
					.openFileInput(WEATHER_CACHE_FILENAME);
			byte[] bytes = new byte[1024];
			ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();

			int len;
			while ((len = inputStream.read(bytes)) != -1) {
				arrayOutputStream.write(bytes, 0, len);
			}
			inputStream.close();
			arrayOutputStream.close();
			return new String(arrayOutputStream.toByteArray());
		} catch (FileNotFoundException e) {
			writeWeatherToFile("");
			return "";
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	public interface ILongitudeAndLatitudeToCityCallback {
		public void result(List<String> cityNames);
	}

	public interface IWeatherInfoCallback {
		public void result(WeatherInfo info);
	}
}
