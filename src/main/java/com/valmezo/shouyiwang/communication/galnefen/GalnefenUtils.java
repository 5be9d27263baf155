/*
 * Keeps one shared SystemManager, built on the application context, that wakes the screen, keeps
 * it on and lifts the keyguard while a call screen is open. Two static helpers serve video calls.
 * initSystemManager must run first, or getmSystemManager returns null.
 * setSystemManagerOnDisconnect only lets the screen sleep, while destroySystemManager also
 * restores the keyguard and drops the instance, so the next init builds a new one.
 */
package com.valmezo.shouyiwang.communication.galnefen;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.Camera;
import android.os.PowerManager;

import com.galnefen.connectevent.utils.SpeakerUtil;

/**
 * 通话界面的系统帮助：来电时点亮屏幕、解开锁屏，视频通话的摄像头切换与免提。
 */
public class GalnefenUtils {
	private static SystemManager mSystemManager = null;

	/**
	 * 通话界面打开时的锁屏与亮屏控制。
	 */
	public static class SystemManager {
		private final KeyguardManager.KeyguardLock keyguardLock;
		private final PowerManager.WakeLock wakeLock;

		SystemManager(Context context) {
			KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			keyguardLock = km.newKeyguardLock("galnefen-call");
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP makes acquiring turn the screen on, not just keep an already
			// lit screen from dimming.
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "galnefen:call");
		}

		public void disableKeyguard() {
			keyguardLock.disableKeyguard();
		}

		public void acquireWakeLock() {
			// The isHeld checks stop repeated acquire calls from stacking on the reference-counted
			// lock, so a single release frees it.
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		}

		void releaseWakeLock() {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	public static void initSystemManager(Context context) {
		if (mSystemManager == null) {
			mSystemManager = new SystemManager(context.getApplicationContext());
		}
	}

	public static SystemManager getmSystemManager() {
		return mSystemManager;
	}

	/**
	 * 通话结束：屏幕可以再熄灭。
	 */
	public static void setSystemManagerOnDisconnect() {
		if (mSystemManager != null) {
			mSystemManager.releaseWakeLock();
		}
	}

	/**
	 * 通话界面关闭：放开亮屏，恢复锁屏。
	 */
	public static void destroySystemManager() {
		if (mSystemManager != null) {
			mSystemManager.releaseWakeLock();
			mSystemManager.keyguardLock.reenableKeyguard();
			mSystemManager = null;
		}
	}

	/**
	 * 有前后两个摄像头才能切换。
	 */
	public static boolean enableSwitchCamera() {
		return Camera.getNumberOfCameras() > 1;
	}

	/**
	 * 视频通话界面回到前台：恢复免提。
	 */
	public static void setSpeakerResume(Context context) {
		SpeakerUtil.setSpeakerOnOrOff(context, true);
	}
}
