/*
 * Process-wide call state in unsynchronized static fields; setStatus stores any int it is given,
 * with no check against the range 1 to 4.
 */
package com.galnefen.connectevent.base;

/**
 * 底层报告的呼叫状态：1 空闲，2 主叫建立连接中，3 被叫建立连接中，4 通话中；以及本端是否静音。
 */
public class CallStatus {
	/**
	 * Starts at 1 (idle) until the first report.
	 */
	private static int status = 1;
	private static boolean muteStatus = false;

	public static int getStatus() {
		return status;
	}

	public static void setStatus(int status) {
		CallStatus.status = status;
	}

	public static void setMuteStatus(boolean mute) {
		muteStatus = mute;
	}
}
