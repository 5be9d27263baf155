/*
 * Base handler type accepted by every APIClient call. When the finish message is handled, it
 * removes itself from AsyncHttpManager.running. onStart calls the onPreExecute hook. On success it
 * reads the JSON "code"; if a user is logged in and the code is ERROR_LOGIN_OTHER_DEVICE, it
 * forces logout, clears the activity stack and opens the login screen.
 */
package com.valmezo.shouyiwang.http;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.activity.LoginActivity;
import com.valmezo.shouyiwang.base.ScreenManager;
import com.valmezo.shouyiwang.utils.LogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

	/**
	 * 请求发出前调用
	 */
	protected void onPreExecute() {
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The finish message comes once at the end of a request, so the handler stays in the
		// running set until the request is done.
		if (msg.what == FINISH_MESSAGE) {
			AsyncHttpManager.running.remove(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		onPreExecute();
	}

	@Override
	public void onSuccess(int statusCode, String content) {
		super.onSuccess(statusCode, content);
		int code = getResponseCode(content);
		// For example, {"code":-110} with a logged-in user triggers the logout, while {"code":0}
		// or no login does nothing.
		if (UserUtil.hasLogin() && code == ErrorCodes.ERROR_LOGIN_OTHER_DEVICE) {
			Activity act = ScreenManager.getScreenManager().getShownActivity();
			// When no activity is shown, the whole branch is skipped, including
			// UserUtil.forceLogout.
			if (act == null) {
				return;
			}
			UserUtil.forceLogout();
			ScreenManager.getScreenManager().popAllActivityExceptCurrent(act);
			act.startActivity(LoginActivity.getIntent(act));
			if (NetPhoneApplication.context != null) {
				Toast.makeText(
						NetPhoneApplication.context,
						"账户已在其它设备登录，您被强制退出，请重新登录！",
						Toast.LENGTH_LONG)
						.show();
			}
			act.finish();
		}
        LogUtil.d("", "------------base code--=="+code);
	}
	
	private int getResponseCode(String content){
		// -11111 is returned for an empty body or one with no readable int "code", so it never
		// equals -110.
		int code = -11111;
		if(!TextUtils.isEmpty(content)){
			try {
				JSONObject obj = new JSONObject(content);
				code = obj.getInt("code");
			} catch (JSONException e) {
				LogUtil.d("getResponseCode", content);
				if (NetPhoneApplication.context != null) {
					Toast.makeText(NetPhoneApplication.context, "接口请求失败", Toast.LENGTH_LONG).show();
				}
			}
		}else{
			LogUtil.d("getResponseCode", "获得返回值为空");
		}
		return code;
	}
}
