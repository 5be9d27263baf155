package com.baidu.mapapi.cloud;

// Stand-in for the Baidu map SDK's CloudPoiInfo: one point of the cloud table.

import java.util.HashMap;
import java.util.Map;

public class CloudPoiInfo {
	public String title;
	public double latitude;
	public double longitude;
	public int distance;
	public Map<String, Object> extras = new HashMap<String, Object>();
}
