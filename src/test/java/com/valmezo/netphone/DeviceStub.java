package com.valmezo.netphone;

import static com.valmezo.netphone.NpTest.post;
import static com.valmezo.netphone.NpTest.waitFor;

import com.valmezo.netphone.dao.DeviceDao;

import org.robolectric.RuntimeEnvironment;

/** The TV's side on the stand-in (NpDevices' /np/stub services), and a user with a TV. */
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

	/**
	 * A new user (password abc123) whose TV accepted its binding, then logged in through the app: the
	 * login's house keeping brings the TV into t_device. The user's phone.
	 */
	public static String loggedInWithTv(String device, String... kv) throws Exception {
		NpTest.startServer();
		String phone = NpTest.newPhone();
		NpTest.register(phone, "abc123");
		String[] all = new String[kv.length + 4];
		all[0] = "phone";
		all[1] = phone;
		all[2] = "device";
		all[3] = device;
		System.arraycopy(kv, 0, all, 4, kv.length);
		stub("bindDevice", all);
		NpTest.login(phone, "abc123");
		DeviceDao dao = new DeviceDao(RuntimeEnvironment.getApplication());
		waitFor(() -> dao.queryDeviceByNubeNum(device));
		return phone;
	}
}
