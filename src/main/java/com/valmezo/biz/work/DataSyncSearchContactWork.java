/*
 * Runnable that sends a list of phone numbers to the SearchAccount lookup in GetSelfInfo. Each
 * returned user that has both a mobile and a nubeNumber becomes a ContactFriendPo keyed by its
 * mobile. The map is handed to the DoPostImport callback through Handler.post, so the callback
 * runs on the Handler's thread.
 */
package com.valmezo.biz.work;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在统一服务上查找通讯录号码中开通了视讯号的用户
 */
public class DataSyncSearchContactWork implements Runnable {

	/** 查找结果：以手机号码为键 */
	public interface DoPostImport {
		void reponseResult(Map<String, ContactFriendPo> map);
	}

	private Handler handler;
	private List<String> numbers;
	private DoPostImport doPostImport;

	public DataSyncSearchContactWork(Context context, Handler handler, List<String> numbers) {
		this.handler = handler;
		this.numbers = numbers;
	}

	public void setdoPostImport(DoPostImport doPostImport) {
		this.doPostImport = doPostImport;
	}

	@Override
	public void run() {
		Map<String, ContactFriendPo> map = new HashMap<String, ContactFriendPo>();
		// A null or empty number list skips the request entirely, and the callback still receives
		// an empty map.
		if (numbers != null && !numbers.isEmpty()) {
			SyncResult result = GetSelfInfo.doHttpAction(numbers, false);
			try {
				JSONObject resp = new JSONObject(result.getResult());
				// Users are read only when the HTTP call succeeded and the body's status is the
				// string "0". The response field is read as text and parsed a second time before
				// users is taken from it.
				if (result.isOK() && "0".equals(resp.optString("status"))) {
					JSONArray users = new JSONObject(resp.getString("response")).getJSONArray("users");
					for (int i = 0; i < users.length(); i++) {
						JSONObject user = users.getJSONObject(i);
						String mobile = user.optString("mobile");
						if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(user.optString("nubeNumber"))) {
							continue;
						}
						ContactFriendPo po = new ContactFriendPo();
						po.setNumber(mobile);
						po.setNubeNumber(user.optString("nubeNumber"));
						po.setNickname(user.optString("nickName"));
						po.setHeadUrl(user.optString("headUrl"));
						po.setUid(user.optString("uid"));
						po.setSex(String.valueOf(CommonUtil.getSex(user.optString("gender"))));
						po.setContactId(CommonUtil.getUUID());
						po.setSourcesId(mobile);
						// A repeated mobile overwrites the earlier entry in the map.
						map.put(mobile, po);
					}
				}
			} catch (Exception e) {
				// Users already mapped before a failure are kept and still delivered to the
				// callback.
				LogUtil.e("查找通讯录中的视讯用户失败", e);
			}
		}
		final Map<String, ContactFriendPo> found = map;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (doPostImport != null) {
					doPostImport.reponseResult(found);
				}
			}
		});
	}
}
