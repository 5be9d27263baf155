package com.tencent.tauth;

// Stand-in for the QQ SDK's IUiListener.

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject values);

	void onError(UiError e);

	void onCancel();
}
