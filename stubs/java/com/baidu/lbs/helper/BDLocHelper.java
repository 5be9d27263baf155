package com.baidu.lbs.helper;

// Stand-in for the Baidu LBS location helper: reads the device's last known position from
// Android's LocationManager (GPS first, then network) and sends it to the handler as message 1.

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.baidu.location.BDLocation;

public class BDLocHelper {
	private final Context context;
	private final Handler handler;

	public BDLocHelper(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void requestLoc() {
		BDLocation result = new BDLocation(BDLocation.TypeNone, 0, 0);
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location net = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (gps != null) {
				result = new BDLocation(BDLocation.TypeGpsLocation, gps.getLatitude(), gps.getLongitude());
			} else if (net != null) {
				result = new BDLocation(BDLocation.TypeNetWorkLocation, net.getLatitude(), net.getLongitude());
			}
		} catch (SecurityException e) {
			// no location permission: no fix
		}
		handler.obtainMessage(1, result).sendToTarget();
	}

	public void stopLoc() {
		handler.removeMessages(1);
	}
}
