package com.tencent.tauth;

// Stand-in for the QQ SDK's Tencent: there is no QQ to share through here, so a share ends in the
// listener's onError and nothing is sent.

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(new UiError(-1, "QQ share is not available", null));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
