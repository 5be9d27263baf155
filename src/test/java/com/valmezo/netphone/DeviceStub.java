package com.valmezo.netphone;

import static com.valmezo.netphone.NpTest.post;
import static com.valmezo.netphone.NpTest.waitFor;

import android.content.Intent;

import com.valmezo.biz.BizServices;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.dao.DeviceDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The TV's side on the stand-in (NpDevices' /np/stub services), and the app's house keeping sync. */
public class DeviceStub {

	/** A new 8-digit TV number. */
	public static String newDevice() {
		return "6" + String.format("%07d", System.nanoTime() % 10000000L);
	}

	/** POSTs service and the form kv to the stand-in's /np/stub; the answer's text. */
	public static String stub(String service, String... kv) throws Exception {
		String[] all = new String[kv.length + 2];
		all[0] = "service";
		all[1] = service;
		System.arraycopy(kv, 0, all, 2, kv.length);
		return post("/np/stub", all);
	}

	/** The TV accepts its binding to the account, and the app's house keeping brings it into t_device. */
	public static void bind(String phone, String device, String... kv) throws Exception {
		String[] all = new String[kv.length + 4];
		all[0] = "phone";
		all[1] = phone;
		all[2] = "device";
		all[3] = device;
		System.arraycopy(kv, 0, all, 4, kv.length);
		stub("bindDevice", all);
		ServiceController<BizServices> biz = Robolectric.buildService(BizServices.class).create();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BizConstant.HOUSE_KEEPING_ACTION).putExtra("actionType", 1));
		DeviceDao dao = new DeviceDao(RuntimeEnvironment.getApplication());
		waitFor(() -> dao.queryDeviceByNubeNum(device));
		biz.destroy();
	}
}
