/*
 * Flattens the top level of one JSON object into a map from name to text. Nested objects and
 * arrays are kept as their JSON text, and numbers and booleans as their string form. Text that is
 * not a JSON object throws JSONException.
 */
package com.valmezo.netphone.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON文本与Map的转换
 */
public class JSONConverter {

	/**
	 * JSON对象文本 → 名称到值文本的Map（对象、数组的值为其JSON文本）
	 */
	public static Map<String, String> convertToMap(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		Map<String, String> map = new HashMap<String, String>();
		for (Iterator<String> keys = obj.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, obj.optString(key));
		}
		return map;
	}
}
