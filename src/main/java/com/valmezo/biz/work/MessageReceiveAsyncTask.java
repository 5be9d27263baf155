package com.valmezo.biz.work;

import android.content.ContentValues;

import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest.HttpMethod;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.commom.NetPhoneAsyncTask;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从消息分享服务下载本帐号的消息（receiveMessages）存入本地：设备的告警（type "alarm"）存入告警表；
 * 同一时间只运行一个
 */
public class MessageReceiveAsyncTask extends NetPhoneAsyncTask<String, Void, Integer> {

	/** 自动下载文件广播中，待下载的消息id列表 */
	public static final String DOWNLOAD_IDLIST = "download_idlist";

	private static volatile boolean running = false;

	/** 接收消息的开始和结束 */
	public interface MessageReceiverListener {
		void onStarted();

		void onFinished();
	}

	/** 发送消息的侦听 */
	public interface MessageSendListener {
	}

	public static boolean isRunning() {
		return running;
	}

	@Override
	protected void onPreExecute() {
		running = true;
	}

	/** 存入的消息条数，下载失败时为-1 */
	@Override
	protected Integer doInBackground(String... args) {
		running = true;
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("service", "receiveMessages");
			params.addBodyParameter("accessToken",
					NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID, ""));
			SyncResult result = new HttpUtils().sendSync(HttpMethod.POST,
					UrlConstant.getCommUrl(PrefType.KEY_MESSAGE_SHARE_URL), params);
			JSONObject resp = new JSONObject(result.getResult());
			if (!result.isOK() || !"0".equals(resp.optString("status"))) {
				LogUtil.d("下载消息失败:" + result.getResult());
				return -1;
			}
			JSONArray messages = resp.optJSONArray("messages");
			int stored = 0;
			for (int i = 0; messages != null && i < messages.length(); i++) {
				JSONObject m = messages.getJSONObject(i);
				if (!"alarm".equals(m.optString("type"))) {
					LogUtil.d("未处理的消息类型:" + m.optString("type"));
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("id", m.optString("id"));
				values.put("type", 1);
				values.put("isNews", 1);
				values.put("body", m.optString("body"));
				values.put("sender", m.optString("sender"));
				values.put("receivedTime", m.optLong("time"));
				NetPhoneApplication.getContext().getContentResolver().insert(ProviderConstant.NETPHONE_ALARM_URI, values);
				stored++;
			}
			return stored;
		} catch (Exception e) {
			LogUtil.e("下载消息异常", e);
			return -1;
		} finally {
			running = false;
		}
	}
}
