/*
 * Looks up a number's ability bits in the stored prefix table and tests them for the call bit.
 * getNubeOvell reads the preference on every call, so a new configuration takes effect at once.
 * checkDaoPreference lets a caller validate the stored text beforehand.
 */
package com.valmezo.netphone.ui.activity.NubeContacts;

import android.text.TextUtils;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 视讯号的能力（ovell）：服务器下发的配置 galnefenOvell（存于 KEY_GALNEFEN_OVELL）是一个JSON对象，
 * 键为号码前缀，值为该号段的能力位；一个号码取最长的匹配前缀，没有匹配时有全部能力。
 */
public class GalnefenOvell {

	/** 能力位：能被呼叫（视频/语音） */
	private static final byte ABILITY_CALL = 0x01;
	/** 没有配置或没有匹配号段时的能力 */
	private static final byte ABILITY_ALL = (byte) 0xFF;

	/**
	 * 该视讯号的能力位
	 */
	public static byte getNubeOvell(String nube) {
		if (TextUtils.isEmpty(nube)) {
			return ABILITY_ALL;
		}
		String config = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.KEY_GALNEFEN_OVELL, "");
		if (TextUtils.isEmpty(config)) {
			return ABILITY_ALL;
		}
		byte ovell = ABILITY_ALL;
		// This holds the length of the longest matching prefix so far and starts at -1, so the
		// first match always wins.
		int matched = -1;
		try {
			JSONObject json = new JSONObject(config);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String prefix = keys.next();
				// The comparison is strict, so the longest prefix wins whatever the key order.
				// Example: keys "86" and "8610" with number "861012" end with matched 4 and the
				// value stored under "8610".
				if (nube.startsWith(prefix) && prefix.length() > matched) {
					matched = prefix.length();
					// The int is cast to byte, which keeps only its low eight bits, so 257 becomes
					// 1.
					ovell = (byte) json.getInt(prefix);
				}
			}
		} catch (JSONException e) {
			// If the config text itself fails to parse, ovell stays ABILITY_ALL. If a later getInt
			// fails, the match found before the error is returned.
			LogUtil.e("galnefenOvell 配置有误", e);
		}
		return ovell;
	}

	/**
	 * 能力位中是否有呼叫能力
	 */
	public static boolean hasCallAbility(byte ovell) {
		// Only bit 0x01 is tested, so 0x03 gives true and 0x02 gives false.
		return (ovell & ABILITY_CALL) != 0;
	}

	/**
	 * 视讯号的电话类型图标
	 */
	public static int getNubeIconId(String nube) {
		return R.drawable.nube_phone_icon;
	}

	/**
	 * 检查保存的配置是JSON对象，不是时抛出JSONException
	 */
	public static void checkDaoPreference() throws JSONException {
		// The default is "{}", so a missing setting counts as valid and does not throw.
		new JSONObject(NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.KEY_GALNEFEN_OVELL, "{}"));
	}
}
