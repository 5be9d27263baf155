/*
 * AsyncTask that downloads pending messages for the logged-in account in one blocking POST. It
 * stores alarm-type messages through AlarmMsgDao and the rest through NoticesDao, then broadcasts
 * the ids of stored notices whose body mentions remoteUrl. A static volatile running flag is
 * raised in onPreExecute and cleared when doInBackground ends, so any code can ask whether a
 * download is in progress. The background result is the stored count, or -1.
 */
package com.valmezo.biz.work;

import android.content.Intent;
import android.text.TextUtils;

import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.commom.NetPhoneAsyncTask;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.dao.AlarmMsgDao;
import com.valmezo.netphone.dao.NoticesDao;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 从消息分享服务下载发给本账号的消息（receiveMessages）：设备的告警（type "alarm"）存入告警表，
 * 其余存入通知表；带附件（body 里有 remoteUrl）的消息，以 DOWNLOAD_FILE_ACTION 广播交给附件下载。
 * 参数：收到的短消息类型（可为空）
 */
public class MessageReceiveAsyncTask extends NetPhoneAsyncTask<String, Void, Integer> {

	/** DOWNLOAD_FILE_ACTION 广播里附件消息id列表的键 */
	public static final String DOWNLOAD_IDLIST = "download_idlist";

	/**
	 * Shared by all instances. It is cleared in a finally block, so an exception inside download
	 * still resets it.
	 */
	private static volatile boolean running = false;

	/** 是否有下载正在进行 */
	public static boolean isRunning() {
		return running;
	}

	/** 接收消息的开始和结束 */
	public interface MessageReceiverListener {
		void onStarted();

		void onFinished();
	}

	/** 发送消息的侦听 */
	public interface MessageSendListener {
	}

	@Override
	protected void onPreExecute() {
		running = true;
	}

	@Override
	protected Integer doInBackground(String... params) {
		try {
			return download();
		} finally {
			running = false;
		}
	}

	/** 下载并保存消息，返回保存的条数；失败时 -1 */
	private int download() {
		String token = NetPhoneApplication.getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_ACCESSTOKENID, "");
		// Without a stored token, no request is made and the result is -1.
		if (TextUtils.isEmpty(token)) {
			return -1;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("service", "receiveMessages");
		params.addBodyParameter("accessToken", token);
		SyncResult result = new HttpUtils().sendSync(HttpRequest.HttpMethod.POST,
				UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_MESSAGE_SHARE_URL), params, "-15");
		if (result == null || !result.isOK()) {
			LogUtil.d("下载消息失败:" + (result == null ? "" : result.getResult()));
			return -1;
		}
		int count = 0;
		ArrayList<String> fileIds = new ArrayList<String>();
		try {
			JSONObject answer = new JSONObject(result.getResult());
			// getInt throws if status is missing or not numeric; that lands in the catch below and
			// yields -1.
			if (answer.getInt("status") != 0) {
				return -1;
			}
			JSONArray messages = answer.optJSONArray("messages");
			NoticesDao dao = new NoticesDao(NetPhoneApplication.getContext());
			// A missing messages array stores nothing and returns a count of 0.
			for (int i = 0; messages != null && i < messages.length(); i++) {
				JSONObject m = messages.getJSONObject(i);
				String body = m.optString("body");
				if ("alarm".equals(m.optString("type"))) {
					// Alarms are stored with type 1 and the server's id and time, and they are
					// counted, but they are never queued for attachment download.
					new AlarmMsgDao(NetPhoneApplication.getContext()).insertAlarm(m.optString("id"), 1, body,
							m.optString("sender"), m.optLong("time"));
					count++;
					continue;
				}
				// The id returned by createReceiveMsgNotice is the one later broadcast for
				// attachment download.
				String id = dao.createReceiveMsgNotice(m.optString("id"), m.optString("sender"),
						m.optString("receiver"), body, m.optInt("type"), m.optString("title"),
						m.optString("sender"), m.optString("time"), m.optString("app"));
				count++;
				// This is a plain substring test: any body text containing remoteUrl, such as
				// {"remoteUrl":"x"}, marks the notice as having an attachment.
				if (body.contains("remoteUrl")) {
					fileIds.add(id);
				}
			}
		} catch (Exception e) {
			LogUtil.e("解析消息失败", e);
			// A parse error partway through returns -1 even though earlier messages were already
			// stored, and no broadcast is sent.
			return -1;
		}
		LogUtil.d("下载消息条数:" + count);
		// The broadcast goes out only when at least one attachment id was collected.
		if (!fileIds.isEmpty()) {
			Intent intent = new Intent(BizConstant.DOWNLOAD_FILE_ACTION);
			intent.putStringArrayListExtra(DOWNLOAD_IDLIST, fileIds);
			NetPhoneApplication.getContext().sendBroadcast(intent);
		}
		return count;
	}
}
