/*
 * Rate limit shared by the whole process: 1000 / FPS is 66 ms in integer division. A frame 50 ms
 * after the last push is dropped; one 70 ms after is pushed and resets the clock. If the clock
 * steps backwards, frames are dropped until it passes lastPushTime again.
 */
package com.galnefen.connectevent.sdk;

/**
 * 摄像头帧率控制：相机送帧快于FPS时丢掉多出的帧，只推送够间隔的帧。
 */
public class VideoFPSController {
	private static final int FPS = 15;
	private static long lastPushTime = 0;

	public static synchronized boolean isPush() {
		long now = System.currentTimeMillis();
		if (now - lastPushTime >= 1000 / FPS) {
			lastPushTime = now;
			return true;
		}
		return false;
	}
}
