/*
 * Base video screen that owns the preview start and the camera broadcast. Static surface fields,
 * registered elsewhere, are picked up on the first onResume that sees both of them. The camera
 * receiver changes the local view's visibility, and onDestroy unregisters it and clears both
 * static surfaces.
 */
package com.galnefen.connectevent.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.SurfaceView;
import android.view.View;

import com.galnefen.connectevent.sdk.GalnefenConnEvtAdapter;

/**
 * 视频通话界面的基类。initVedioSurface登记的本地、远端画面在界面回到前台时开始预览：
 * 本地画面的surface建好后打开摄像头，远端画面的surface建好后开始显示对方视频（CameraCallBack），surface销毁时停止。
 */
public class BaseVideoActivity extends Activity {
	/**
	 * Static, so shared by every instance of the activity; onDestroy clears them.
	 */
	public static SurfaceView localVideoSurfaceview = null;
	public static SurfaceView remoteVideoSurfaceview = null;
	/** 本地摄像头是否开启（发送视频） */
	public static boolean isCameraOpen = true;

	/**
	 * Per instance: preview starts at most once for each activity, not again after pause and
	 * resume.
	 */
	private boolean previewStarted = false;
	private boolean broadcastBound = false;

	/**
	 * 本端开关摄像头后（GALNEFEN_OPEN_CAMERA）本地画面随isCameraOpen显示或隐藏，
	 * 隐藏时surface销毁、摄像头关闭，再显示时重新打开。
	 */
	private BroadcastReceiver cameraReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the static isCameraOpen rather than the intent, so the sender must update
			// isCameraOpen before broadcasting.
			if (localVideoSurfaceview != null) {
				localVideoSurfaceview.setVisibility(isCameraOpen ? View.VISIBLE : View.INVISIBLE);
			}
		}
	};

	protected void bindBroadcast() {
		// A single registration matches the single unregister in onDestroy.
		if (!broadcastBound) {
			registerReceiver(cameraReceiver, new IntentFilter("GALNEFEN_OPEN_CAMERA"));
			broadcastBound = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both surfaces must be set; if either is missing the preview is tried again on the next
		// resume.
		if (!previewStarted && localVideoSurfaceview != null && remoteVideoSurfaceview != null) {
			previewStarted = true;
			GalnefenConnEvtAdapter.instance().startCameraPreview(localVideoSurfaceview);
			GalnefenConnEvtAdapter.instance().StartRemotePreview(remoteVideoSurfaceview);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that was never registered throws IllegalArgumentException,
		// hence the flag.
		if (broadcastBound) {
			unregisterReceiver(cameraReceiver);
			broadcastBound = false;
		}
		// Clearing drops references to this activity's views; the next screen must register its
		// surfaces again.
		localVideoSurfaceview = null;
		remoteVideoSurfaceview = null;
	}
}
