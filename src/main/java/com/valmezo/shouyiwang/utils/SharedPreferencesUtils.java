/*
 * Stores small values in three private SharedPreferences files: the last doctor as Gson JSON under
 * a single key, unread-message counts keyed by account (only removal is shown here), and config
 * strings keyed by decimal index. Every write uses commit(), which writes synchronously on the
 * calling thread. The getters return the empty string when nothing is stored.
 */
package com.valmezo.shouyiwang.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valmezo.shouyiwang.data.DoctorsData;

/**
 * 本地缓存（SharedPreferences）
 */
public class SharedPreferencesUtils {

	/** 最近查看的医生 */
	private static final String FILE_DOCTOR = "syw_doctor";
	private static final String KEY_DOCTOR = "doctor";
	/** 各聊天对象的未读消息数，键为对方账号 */
	private static final String FILE_UNREAD_MESSAGE = "syw_unread_message";

	/**
	 * 保存最近的医生（JSON），只保留一个
	 */
	public static void saveDoctor(Context context, DoctorsData doctor) {
		// Overwrites the one KEY_DOCTOR entry each time. Passing a null doctor stores Gson's JSON
		// text for null, not an empty value.
		context.getSharedPreferences(FILE_DOCTOR, Context.MODE_PRIVATE).edit()
				.putString(KEY_DOCTOR, new Gson().toJson(doctor)).commit();
	}

	/**
	 * 最近保存的医生（JSON），没有时为空串
	 */
	public static String getSaveDoctor(Context context) {
		return context.getSharedPreferences(FILE_DOCTOR, Context.MODE_PRIVATE).getString(KEY_DOCTOR, "");
	}

	/**
	 * 清除与 user 聊天的未读消息数
	 */
	public static void setRemoveUnReadMessage(Context context, String user) {
		SharedPreferences sp = context.getSharedPreferences(FILE_UNREAD_MESSAGE, Context.MODE_PRIVATE);
		// Removing a key that is not present leaves the file unchanged.
		sp.edit().remove(user).commit();
	}

	/** 通话SDK的维护设置（MiJiView）：第index项，没有时为空串 */
	private static final String FILE_CONFIG = "syw_sdk_config";

	/**
	 * The index becomes the key in decimal, e.g. index 3 reads key "3"; saveConfig uses the same
	 * mapping, so the two stay paired.
	 */
	public static String getConfig(Context context, int index) {
		return context.getSharedPreferences(FILE_CONFIG, Context.MODE_PRIVATE).getString(String.valueOf(index), "");
	}

	public static void saveConfig(Context context, int index, String value) {
		// Overwrites any earlier value for the same index.
		context.getSharedPreferences(FILE_CONFIG, Context.MODE_PRIVATE).edit().putString(String.valueOf(index), value).commit();
	}
}
