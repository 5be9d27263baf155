/*
 * Carries one friend record as a map from field names to string values, where the keys are the
 * names in FIELDS. The same object can be filled from a database cursor row or a sync JSON object
 * and written out as JSON or as ContentValues. Both readers walk FIELDS in order, so the output
 * follows FIELDS order.
 */
package com.valmezo.netphone.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 同步用的好友（t_nubefriend）记录，字段名即表的列名，也是同步接口中的字段名
 */
public class ContactPo {
	/** 同步的字段 */
	public static final String[] FIELDS = { "contactId", "name", "nickname", "firstName", "lastName",
			"lastTime", "isDeleted", "pym", "number", "nubeNumber", "isMutualTrust", "contactUserId",
			"headUrl", "userType", "sex", "reserveStr1" };

	/**
	 * LinkedHashMap keeps fields in insertion order, and a repeated put replaces the value without
	 * moving the key.
	 */
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public String get(String field) {
		return values.get(field);
	}

	public void put(String field, String value) {
		values.put(field, value);
	}

	public String getContactId() {
		return values.get("contactId");
	}

	/** 从查询结果的当前行读取 */
	public static ContactPo fromCursor(Cursor cursor) {
		ContactPo po = new ContactPo();
		for (String field : FIELDS) {
			// getColumnIndex returns -1 for a column missing from the query, so such fields are
			// skipped and left out of the map rather than stored as null.
			int index = cursor.getColumnIndex(field);
			if (index >= 0) {
				po.put(field, cursor.getString(index));
			}
		}
		return po;
	}

	/** 从同步接口返回的JSON读取 */
	public static ContactPo fromJson(JSONObject json) {
		ContactPo po = new ContactPo();
		for (String field : FIELDS) {
			// Keys absent from the JSON are left out, so a partial JSON object yields a partial
			// record.
			if (json.has(field)) {
				po.put(field, json.optString(field));
			}
		}
		return po;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			// Null becomes "" because putting a null value into a JSONObject removes the key
			// instead of writing it.
			json.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
		}
		return json;
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			// Null values are passed through as they are and are stored in ContentValues as SQL
			// NULL.
			cv.put(entry.getKey(), entry.getValue());
		}
		return cv;
	}
}
