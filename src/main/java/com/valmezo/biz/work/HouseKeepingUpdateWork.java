/*
 * Runnable that first pulls the account's related devices from the house-keeping service into the
 * device table. It then copies every device-table row into the contact provider as a linkman
 * insert. A volatile status field reports progress to other threads, and a volatile finish flag,
 * set through setFinish, cancels the work before it starts or between rows. Both steps run
 * synchronously on the calling thread.
 */
package com.valmezo.biz.work;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest.HttpMethod;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.GetInterfaceParams;
import com.valmezo.shouyiwang.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从看家服务（getHKRelation）取帐号关联的设备存入设备表（t_device），再将关联设备同步到联系人表，
 * 已是好友的设备不再插入
 */
public class HouseKeepingUpdateWork implements Runnable {

	/** 运行状态：未开始、运行中、结束 */
	private static final int STATUS_PREPARE = 0;
	private static final int STATUS_RUNNING = 1;
	private static final int STATUS_FINISH = 2;

	private Context context;
	private int actionType;
	/**
	 * Written by the worker and read through getStatus from any thread. It is set to STATUS_FINISH
	 * on cancellation before the start, and in the finally block after the copy step.
	 */
	private volatile int status = STATUS_PREPARE;
	private volatile boolean finish = false;

	public HouseKeepingUpdateWork(Context context, int actionType) {
		this.context = context;
		this.actionType = actionType;
	}

	public int getStatus() {
		return status;
	}

	/** 置为true时，未开始的同步不再运行，运行中的同步在下一条记录前结束 */
	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	@Override
	public void run() {
		if (finish) {
			status = STATUS_FINISH;
			return;
		}
		status = STATUS_RUNNING;
		LogUtil.d("关联设备同步到联系人表开始, actionType:" + actionType);
		// Devices are fetched before the table is read, so devices related just now are part of
		// the copy. Fetch failures are logged inside fetchDevices, and the copy still runs over
		// whatever rows exist.
		fetchDevices();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ProviderConstant.NETPHONE_DEVICE_URI,
					new String[] { "nubeNum", "nickName", "headUrl", "sex" }, null, null, null);
			// finish is checked again before each row, so cancellation stops between inserts; a
			// null cursor skips the loop.
			while (cursor != null && !finish && cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				values.put("nubeNumber", cursor.getString(0));
				values.put("nickname", cursor.getString(1));
				values.put("headUrl", cursor.getString(2));
				// sex is read as an int column, while nubeNum, nickName and headUrl are read as
				// strings.
				values.put("sex", cursor.getInt(3));
				context.getContentResolver().insert(
						Uri.withAppendedPath(ProviderConstant.NETPHONE_URI, "INSERT_GALNEFEN_LINKMAN"), values);
			}
		} catch (Exception e) {
			LogUtil.e("关联设备同步到联系人表异常", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			status = STATUS_FINISH;
		}
	}

	/** 服务器上已关联（status 0）的设备及其开关写入设备表；待验证的本地设备由此变为已关联 */
	private void fetchDevices() {
		DaoPreference pref = NetPhoneApplication.getPreference();
		// The request blocks. actionType is sent as text along with the stored token and the
		// account's nubeNumber.
		SyncResult result = new HttpUtils().sendSync(HttpMethod.POST,
				pref.getKeyValue(PrefType.KEY_NUBE_ACTIVITY_URL, "") + "/houseKeeping",
				GetInterfaceParams.getHKRelationParam("getHKRelation", pref.getKeyValue(PrefType.LOGIN_ACCESSTOKENID, ""),
						pref.getKeyValue(PrefType.LOGIN_NUBENUMBER, ""), String.valueOf(actionType)));
		try {
			JSONObject resp = new JSONObject(result.getResult());
			// A non-OK result, or any status other than "0", logs the raw body and writes nothing.
			if (!result.isOK() || !"0".equals(resp.optString("status"))) {
				LogUtil.d("查询关联设备失败:" + result.getResult());
				return;
			}
			JSONArray devices = resp.optJSONArray("devices");
			for (int i = 0; devices != null && !finish && i < devices.length(); i++) {
				JSONObject d = devices.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("nubeNum", d.optString("nubeNumber"));
				values.put("type", d.optString("type"));
				// Every fetched device is written with status 0. Its switch fields and relatedTime
				// are taken through optInt and optLong, so absent values become 0.
				values.put("status", 0);
				values.put("autoDetect", d.optInt("autoDetect"));
				values.put("receiveAlerts", d.optInt("receiveAlerts"));
				values.put("houseKeeping", d.optInt("houseKeeping"));
				values.put("relatedTime", d.optLong("relatedTime"));
				context.getContentResolver().insert(ProviderConstant.NETPHONE_DEVICE_URI, values);
			}
		} catch (Exception e) {
			LogUtil.e("查询关联设备异常", e);
		}
	}
}
