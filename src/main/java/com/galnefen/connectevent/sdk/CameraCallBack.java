/*
 * Ties the remote video to the lifetime of the given surface: the adapter starts showing remote
 * video on view when Android creates the surface and stops it when the surface is destroyed.
 */
package com.galnefen.connectevent.sdk;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 远端画面的surface回调：surface建好后开始显示对方视频，销毁时停止。
 */
public class CameraCallBack implements SurfaceHolder.Callback {
	private final SurfaceView view;

	public CameraCallBack(SurfaceView view) {
		this.view = view;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		GalnefenConnEvtAdapter.instance().startRemotePreview(view);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		GalnefenConnEvtAdapter.instance().stopRemotePreview();
	}
}
