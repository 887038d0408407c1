/*
 * toJSON walks a value recursively: a Map becomes a JSONObject, a Collection becomes a JSONArray,
 * null becomes JSONObject.NULL, and anything else is returned as it is. toMap and toList go the
 * other way through fromJson, which maps JSONObject.NULL back to null and nested objects and
 * arrays to a Map or List. So {"a":[1,null]} becomes a map of "a" to [1, null] and back.
 */
package com.ixrerel.blu.android.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between org.json values and plain maps and lists: toMap turns a JSONObject into nested
 * Maps and Lists, toJSON turns such Maps and Collections back into JSONObjects and JSONArrays.
 */
public class JsonHelper {

	/**
	 * Returns Object because the result can be a JSONObject, a JSONArray, JSONObject.NULL or the
	 * input itself.
	 */
	public static Object toJSON(Object object) throws JSONException {
		if (object instanceof Map) {
			JSONObject json = new JSONObject();
			for (Object entry : ((Map<?, ?>) object).entrySet()) {
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
				// Keys go through String.valueOf, so 1 becomes "1" and a null key becomes "null";
				// a duplicate text key keeps the last value.
				json.put(String.valueOf(e.getKey()), toJSON(e.getValue()));
			}
			return json;
		} else if (object instanceof Collection) {
			JSONArray json = new JSONArray();
			for (Object value : (Collection<?>) object) {
				json.put(toJSON(value));
			}
			return json;
		} else if (object == null) {
			return JSONObject.NULL;
		} else {
			// Numbers, strings and booleans pass through; a NaN or infinite double is turned down
			// by put with a JSONException.
			return object;
		}
	}

	public static Map<String, Object> toMap(JSONObject object) throws JSONException {
		// A HashMap, so the object's key order is not kept.
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, fromJson(object.get(key)));
		}
		return map;
	}

	public static List<Object> toList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(fromJson(array.get(i)));
		}
		return list;
	}

	private static Object fromJson(Object json) throws JSONException {
		// Checked by identity first, since JSONObject.NULL is a single shared marker object.
		if (json == JSONObject.NULL) {
			return null;
		} else if (json instanceof JSONObject) {
			return toMap((JSONObject) json);
		} else if (json instanceof JSONArray) {
			return toList((JSONArray) json);
		} else {
			return json;
		}
	}
}
