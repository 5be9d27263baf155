/*
 * Stores the package name and the application context in static state, optionally replaces the
 * registered event callback, makes sure the adapter singleton exists, and returns a new
 * IGalnefenConnImp on every call.
 */
package com.galnefen.connectevent.api;

import android.content.Context;

import com.galnefen.connectevent.sdk.GalnefenConnEvtAdapter;
import com.galnefen.connectevent.sdk.IGalnefenConnImp;

/**
 * 通话SDK的入口：登记应用上下文和事件回调，返回操作接口。所有返回的接口共用同一个底层会话，
 * 事件只送给最后一次登记的回调。
 */
public class CommonGalnefenConnSDKAPI_V2_2 {
	/**
	 * SD卡上SDK目录的名字，取应用包名；CreateCommonGalnefenConn之前为空。
	 */
	public static String packagename = "";

	public static ICommonGalnefenConn_V2_2 CreateCommonGalnefenConn(Context context, ICommonGalnefenConnCB_V2_2 cb) {
		packagename = context.getPackageName();
		GalnefenConnEvtAdapter.SetAppContext(context);
		if (cb != null) { // without a callback (the maintenance menu) the registered one stays
			GalnefenConnEvtAdapter.SetCommonCB(cb);
		}
		// Context and callback are set before instance() runs.
		GalnefenConnEvtAdapter.instance();
		return new IGalnefenConnImp();
	}
}
