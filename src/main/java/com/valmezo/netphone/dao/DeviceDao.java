package com.valmezo.netphone.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valmezo.netphone.bean.DeviceBean;
import com.valmezo.netphone.constant.ProviderConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的设备表（t_device）的操作
 */
public class DeviceDao {

	private Context context;

	public DeviceDao(Context context) {
		this.context = context;
	}

	/** 该号码的设备是否已有 */
	public boolean existDeviceNumber(String nubeNumber) {
		return count("nubeNum = ?", new String[] { nubeNumber }) > 0;
	}

	/** 该号码的设备是否处于该状态（"0"已关联，"1"待验证） */
	public boolean getDeviceFriend(String nubeNumber, String status) {
		return count("nubeNum = ? and status = ?", new String[] { nubeNumber, status }) > 0;
	}

	/** 新增一台设备 */
	public void addDevice(String nubeNumber, String type, int status, int receiveAlerts) {
		ContentValues values = new ContentValues();
		values.put("nubeNum", nubeNumber);
		values.put("type", type);
		values.put("status", status);
		values.put("receiveAlerts", receiveAlerts);
		values.put("relatedTime", System.currentTimeMillis());
		context.getContentResolver().insert(ProviderConstant.NETPHONE_DEVICE_URI, values);
	}

	/** 我的设备，最近关联的在前 */
	public List<DeviceBean> queryDeviceNumbersInfo() {
		List<DeviceBean> list = new ArrayList<DeviceBean>();
		Cursor cursor = context.getContentResolver().query(
				ProviderConstant.NETPHONE_URI.buildUpon().appendPath("QUERY_MY_DEVICE_NUMBER_AND_NUBE_FRIEND_NAME").build(),
				null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				DeviceBean bean = new DeviceBean();
				bean.setNubeNumber(cursor.getString(cursor.getColumnIndex("nubeNum")));
				bean.setHeadUrl(cursor.getString(cursor.getColumnIndex("headUrl")));
				bean.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
				bean.setSex(cursor.getString(cursor.getColumnIndex("sex")));
				bean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				list.add(bean);
			}
			cursor.close();
		}
		return list;
	}

	private int count(String selection, String[] args) {
		int n = 0;
		Cursor cursor = context.getContentResolver().query(ProviderConstant.NETPHONE_DEVICE_URI,
				new String[] { "nubeNum" }, selection, args, null);
		if (cursor != null) {
			n = cursor.getCount();
			cursor.close();
		}
		return n;
	}
}
