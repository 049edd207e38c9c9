/*
 * Builds a new gson instance on each call, with a Date adapter, then reads JSON into a model type
 * or writes a list out. Reading accepts a date as a number of milliseconds or as text in the given
 * pattern. Writing gives text unless LONG_DATE_PATTERN is the pattern passed.
 */
package com.galdatec.fieldandroid.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * JSON to model and back with gson. Dates come as milliseconds since 1970 or as text.
 */
public class JSONUtils {

	/** Dates as milliseconds (a long); as text they read as yyyy-MM-dd HH:mm:ss. */
	public static final String LONG_DATE_PATTERN = "LONG_DATE_PATTERN";
	public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static <T> T fromJson(String json, TypeToken<T> token) {
		return fromJson(json, token, DEFAULT_DATE_PATTERN);
	}

	/** Returns null when the text is empty or not of the model's form. */
	public static <T> T fromJson(String json, TypeToken<T> token, String datePattern) {
		// Null, empty or blank-only text gives null without calling gson.
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		// Any gson failure, including a date that fails to parse, is printed and turns into null,
		// so callers must check for null.
		try {
			return gson(datePattern).fromJson(json, token.getType());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String listToJson(List<?> list) {
		return gson(DEFAULT_DATE_PATTERN).toJson(list);
	}

	private static Gson gson(String datePattern) {
		// LONG_DATE_PATTERN is a marker, not a pattern: text dates still read with the default
		// pattern, and only the written form changes.
		final String pattern = LONG_DATE_PATTERN.equals(datePattern) ? DEFAULT_DATE_PATTERN : datePattern;
		final boolean asLong = LONG_DATE_PATTERN.equals(datePattern);
		return new GsonBuilder().registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> {
			JsonPrimitive value = json.getAsJsonPrimitive();
			// A number is read as milliseconds whatever the pattern, so 1500 becomes a Date 1.5
			// seconds after the epoch.
			if (value.isNumber()) {
				return new Date(value.getAsLong());
			}
			try {
				return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(value.getAsString());
			} catch (ParseException e) {
				throw new JsonParseException(e);
			}
		}).registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, context) -> asLong
				? new JsonPrimitive(date.getTime())
				: new JsonPrimitive(new SimpleDateFormat(pattern, Locale.ENGLISH).format(date))).create();
	}
}
