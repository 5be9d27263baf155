/*
 * Device table access through the content provider, one row per nubeNum. Every read goes through
 * query, which asks for the five COLUMNS in order, sorts by relatedTime newest first and builds
 * DeviceBeans by column position. Lookups by number take the first row found.
 */
package com.valmezo.netphone.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valmezo.netphone.bean.DeviceBean;
import com.valmezo.netphone.constant.ProviderConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 关联设备表（t_device）的操作
 */
public class DeviceDao {
	/**
	 * query reads these columns by index, so their order here must match positions 0 to 4 there.
	 */
	private static final String[] COLUMNS = { "nubeNum", "status", "receiveAlerts", "autoDetect", "houseKeeping" };

	private Context context;

	public DeviceDao(Context context) {
		this.context = context;
	}

	/**
	 * 新增一台设备（扫码关联时，status 1 表示等待设备验证）
	 */
	public void addDevice(String nubeNumber, String type, int status, int autoDetect) {
		ContentValues values = new ContentValues();
		values.put("nubeNum", nubeNumber);
		values.put("type", type);
		values.put("status", status);
		values.put("autoDetect", autoDetect);
		// A new device starts with alerts on and houseKeeping off; relatedTime, set here, decides
		// its place in the listing.
		values.put("receiveAlerts", 1);
		values.put("houseKeeping", 0);
		values.put("relatedTime", System.currentTimeMillis());
		context.getContentResolver().insert(ProviderConstant.NETPHONE_DEVICE_URI, values);
	}

	public boolean existDeviceNumber(String nubeNumber) {
		return queryDeviceByNubeNum(nubeNumber) != null;
	}

	/**
	 * 该设备的状态是否为给定的值（"1"：等待设备验证）
	 */
	public boolean getDeviceFriend(String nubeNumber, String status) {
		DeviceBean bean = queryDeviceByNubeNum(nubeNumber);
		// The bean holds status as an int, so it is compared as text: status 1 matches "1". A
		// missing device gives false.
		return bean != null && String.valueOf(bean.getStatus()).equals(status);
	}

	/**
	 * 该号码的设备，没有时返回null
	 */
	public DeviceBean queryDeviceByNubeNum(String nubeNumber) {
		List<DeviceBean> list = query("nubeNum = ?", new String[] { nubeNumber });
		// If several rows share the number, the most recently related one is returned.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 全部设备，最近关联的在前
	 */
	public List<DeviceBean> queryDeviceNumbersInfo() {
		return query(null, null);
	}

	public int updateDeviceByNube(String nubeNumber, ContentValues values) {
		return context.getContentResolver().update(ProviderConstant.NETPHONE_DEVICE_URI, values, "nubeNum = ?",
				new String[] { nubeNumber });
	}

	public int deleteDevice(String nubeNumber) {
		return context.getContentResolver().delete(ProviderConstant.NETPHONE_DEVICE_URI, "nubeNum = ?",
				new String[] { nubeNumber });
	}

	private List<DeviceBean> query(String selection, String[] args) {
		List<DeviceBean> list = new ArrayList<DeviceBean>();
		Cursor cursor = context.getContentResolver().query(ProviderConstant.NETPHONE_DEVICE_URI, COLUMNS, selection,
				args, "relatedTime desc");
		// A null cursor yields an empty list instead of an error.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				DeviceBean bean = new DeviceBean();
				bean.setNubeNumber(cursor.getString(0));
				bean.setStatus(cursor.getInt(1));
				bean.setReceiveAlerts(cursor.getInt(2));
				bean.setAutoDetect(cursor.getInt(3));
				bean.setHouseKeeping(cursor.getInt(4));
				list.add(bean);
			}
			cursor.close();
		}
		return list;
	}
}
