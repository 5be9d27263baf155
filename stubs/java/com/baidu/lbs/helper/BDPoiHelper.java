package com.baidu.lbs.helper;

// Stand-in for the Baidu LBS point helper: publishes the user's position into the stand-in cloud
// table that CloudManager searches.

import com.baidu.location.BDLocation;
import com.baidu.mapapi.cloud.CloudManager;

public class BDPoiHelper {
	public static void saveNubePoi(BDLocation location, String nubeNumber) {
		CloudManager.getInstance().save(nubeNumber, location.getLatitude(), location.getLongitude());
	}
}
