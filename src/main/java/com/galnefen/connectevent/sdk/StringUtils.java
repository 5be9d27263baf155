/*
 * Static helpers for the call SDK. getString builds an id-to-name map from CbEventIdDef by
 * reflection once, the JSON getters swallow every parse error into a fallback value, and the
 * reason methods turn result codes into text of the form "code:meaning".
 */
package com.galnefen.connectevent.sdk;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 通话SDK的字符串工具：读取底层事件的JSON、校验号码与密码、把返回码翻译成文字。
 */
public class StringUtils {
	/**
	 * Holds whatever setLastip stored last; starts as "".
	 */
	private static String lastip = "";
	private static HashMap<Integer, String> eventNames = null;

	/**
	 * 事件id在CbEventIdDef中的名字，例如10005为GALNEFEN_ANDROID_ON_LOGIN；未定义的id返回其数字。
	 */
	public static synchronized String getString(int eventId) {
		// The map is built on first use; synchronized keeps two threads from building it at once.
		if (eventNames == null) {
			eventNames = new HashMap<Integer, String>();
			for (Field f : CbEventIdDef.class.getFields()) {
				// Only static int fields count; other constants in CbEventIdDef are skipped.
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
					try {
						// If two fields share a value, the one reflected later overwrites the
						// earlier name.
						eventNames.put(f.getInt(null), f.getName());
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
		String name = eventNames.get(eventId);
		return name == null ? String.valueOf(eventId) : name;
	}

	/**
	 * json中key的整数值；json无法解析或没有该key时返回-1。
	 */
	public static int getIntValue(String key, String json) {
		try {
			return new JSONObject(json).getInt(key);
		} catch (Exception e) {
			// -1 is also a real value a key may hold, so callers cannot tell it from a missing
			// key.
			return -1;
		}
	}

	/**
	 * json中key的字符串值；json无法解析或没有该key时返回""。
	 */
	public static String getStringValue(String key, String json) {
		try {
			return new JSONObject(json).optString(key, "");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 密码：1到64个字符，不含空白。
	 */
	public static boolean passwdCheck(String pass) {
		// matches needs the whole string: "abc def" fails on the space, 65 characters fail on
		// length, null fails.
		return pass != null && pass.matches("\\S{1,64}");
	}

	/**
	 * 视讯号：8位数字。
	 */
	public static boolean nubeCheck(String nube) {
		// "12345678" passes; "1234567" or "1234567a" fail.
		return nube != null && nube.matches("\\d{8}");
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	public static String getLastip() {
		return lastip;
	}

	public static void setLastip(String ip) {
		lastip = ip;
	}

	/**
	 * Init、Login、Register的同步返回码与回调原因。
	 */
	public static String initReason(int code) {
		// -2 reads here as already initialized, while reason would read it as not initialized.
		return code == -2 ? code + ":已经初始化" : reason(code);
	}

	public static String occupyReason(int code) {
		return reason(code);
	}

	public static String UnRegisterReason(String code) {
		return reason(toInt(code));
	}

	public static String logoutReason(String code) {
		return reason(toInt(code));
	}

	public static String registerResult(String code) {
		return reason(toInt(code));
	}

	public static String onUnRegisterResult(String code) {
		return reason(toInt(code));
	}

	public static String machOnLoginReason(String code) {
		// Login reasons go through initReason, so "-2" also reads as already initialized.
		return initReason(toInt(code));
	}

	/**
	 * Call-specific codes are checked first; every other code, such as 0 or -1, falls through to
	 * reason.
	 */
	public static String makecallResult(int code) {
		switch (code) {
		case -100:
			return code + ":通道连接断开";
		case -10001:
			return code + ":网络不可用";
		case -10002:
			return code + ":本端正在通话中";
		case -10003:
			return code + ":用户未登录";
		case -10004:
			return code + ":被叫号或随路信令为空";
		case -10005:
			return code + ":自己呼叫自己";
		case -10006:
			return code + ":呼叫类型不合法";
		case -10007:
			return code + ":被叫不合法";
		case -10008:
			return code + ":随路信令太长";
		case -10009:
			return code + ":坐席未允许呼叫";
		default:
			return reason(code);
		}
	}

	/**
	 * Trims first, so " 3 " gives 3, which reason renders as no network. Null or non-numeric text
	 * gives Integer.MIN_VALUE, which reason renders as failure.
	 */
	private static int toInt(String code) {
		try {
			return Integer.parseInt(code.trim());
		} catch (Exception e) {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * Any unlisted code, for example 1, yields the code followed by the failure text.
	 */
	private static String reason(int code) {
		switch (code) {
		case 0:
			return code + ":成功";
		case -1:
			return code + ":参数不合法";
		case -2:
			return code + ":未初始化";
		case -3:
			return code + ":已经登录";
		case -4:
			return code + ":号码不合法";
		case 2:
			return code + ":调用太快";
		case 3:
			return code + ":无网络";
		default:
			return code + ":失败";
		}
	}
}
