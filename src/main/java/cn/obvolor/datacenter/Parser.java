package cn.obvolor.datacenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a data centre answer, {"status":0,"message":"..","response":{..}}: the header value is
 * status (0: success), its text message, the body response. An answer without response (the user
 * centre and the address service answer flat, status and data side by side) is its own body.
 */
public class Parser {
	private int headerValue = -1;
	private String headerText = "";
	private JSONObject body;

	public void parse(String content) {
		try {
			JSONObject jo = new JSONObject(content);
			headerText = jo.optString("message");
			body = jo.has("response") ? jo.optJSONObject("response") : jo;
			headerValue = Integer.parseInt(jo.optString("status", "-1"));
		} catch (JSONException e) {
			headerText = content;
		} catch (NumberFormatException e) {
			headerValue = -1;
		}
	}

	public boolean isOk() {
		return headerValue == 0;
	}

	public int getHeaderValue() {
		return headerValue;
	}

	public String getHeaderText() {
		return headerText;
	}

	public JSONObject getBody() {
		return body;
	}
}
