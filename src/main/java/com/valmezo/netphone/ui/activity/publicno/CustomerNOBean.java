/*
 * Parses the customer-service string once in the constructor into action, value and text, which
 * the getters return.
 */
package com.valmezo.netphone.ui.activity.publicno;

import org.json.JSONObject;

/**
 * 公众号的客服（customerno）：JSON {"action":"call|url|im","value":...,"text":...}，action 为 call
 * 时拨打 value，url 时在网页中打开 value，im 时与 value 聊天；text 为显示的文字（缺省为 value）。
 * 不是 JSON 时整个串就是要拨打的客服号。
 */
public class CustomerNOBean {
	private String action = "call";
	private String value = "";
	private String text = "";

	public CustomerNOBean(String customerno) {
		String s = customerno == null ? "" : customerno.trim();
		JSONObject obj = null;
		// Only a string starting with "{" after trimming is tried as JSON. If that parse fails,
		// the whole string becomes the call value.
		if (s.startsWith("{")) {
			try {
				obj = new JSONObject(s);
			} catch (Exception e) {
				obj = null;
			}
		}
		if (obj == null) {
			value = s;
		} else {
			// Missing keys give "", so JSON without an action key leaves an empty action rather
			// than "call".
			action = obj.optString("action");
			value = obj.optString("value");
		}
		// {"value":"123"} gives text "123". Plain "123" gives action "call" with value and text
		// both "123".
		text = obj == null ? value : obj.optString("text", value);
	}

	public String getAction() {
		return action;
	}

	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
}
