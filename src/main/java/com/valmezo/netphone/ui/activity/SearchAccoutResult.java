/*
 * Rewrites a search reply so its user list has no repeated numbers, keeping the response field in
 * the form it arrived in.
 */
package com.valmezo.netphone.ui.activity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * 帐号查询（SearchAccount）的结果
 */
public class SearchAccoutResult {

	/**
	 * 去掉结果中视讯号重复的用户，保留先出现的；不是这种结果的文本原样返回
	 */
	public static String removeDoublet(String result) {
		try {
			JSONObject resp = new JSONObject(result);
			Object response = resp.opt("response");
			// response may be a JSON object or a string that holds one. The string form is parsed
			// here and written back as a string.
			JSONObject body = response instanceof JSONObject ? (JSONObject) response
					: new JSONObject(String.valueOf(response));
			JSONArray users = body.optJSONArray("users");
			if (users == null) {
				return result;
			}
			JSONArray unique = new JSONArray();
			Set<String> seen = new HashSet<String>();
			for (int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				// Set.add returns false for a number already seen. Users A(1), B(2), C(1) leave A
				// and B in their original order.
				if (seen.add(user.optString("nubeNumber"))) {
					unique.put(user);
				}
			}
			body.put("users", unique);
			resp.put("response", response instanceof JSONObject ? body : body.toString());
			return resp.toString();
		} catch (Exception e) {
			return result;
		}
	}
}
