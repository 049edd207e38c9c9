/*
 * Parses a weather JSON string into city, temperature, current temperature and weather text, and
 * picks an image resource named after the weather text. Values come from the city, temp1, st1 and
 * weather1 keys of the "weatherinfo" object.
 */
package com.galdatec.fieldandroid.model;

import android.content.Context;

import com.galdatec.fieldandroid.util.RMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherInfo {

	private String cityName;
	private String weather;
	private String temp;
	private String currentTemp;
	private String weatherInfo = "";

	public WeatherInfo(String weatherInfo) {
		// A parse failure is printed and stops at the failing key, so fields read before it keep
		// their values and the rest stay null.
		try {
			JSONObject cityWeather = new JSONObject(weatherInfo)
					.getJSONObject("weatherinfo");
			cityName = cityWeather.getString("city");
			temp = cityWeather.getString("temp1");
			currentTemp = cityWeather.getString("st1");
			weather = cityWeather.getString("weather1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public String getCurrentTemp() {
		// Appends the Celsius sign, so an unparsed value reads as "null℃".
		return currentTemp + "℃";
	}

	public void setCurrentTemp(String currentTemp) {
		this.currentTemp = currentTemp;
	}

	public int getWeatherImageResouse(Context context, String type) {
		int stringId = 0;
		try {
			// Falls back to "none.png" only when the first lookup throws.
			stringId = RMgr.getR(context, weather + ".png", type);
		} catch (Exception e) {
			stringId = RMgr.getR(context, "none.png", type);
		}
		return stringId;
	}

	@Override
	public String toString() {
		return "城市：" + cityName + "，温度：" + temp + "，当前温度：" + currentTemp
				+ "，天气：" + weather;
	}

}
