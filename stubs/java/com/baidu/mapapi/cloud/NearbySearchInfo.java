package com.baidu.mapapi.cloud;

// Stand-in for the Baidu map SDK's NearbySearchInfo: a nearby search ("longitude,latitude", radius in metres).

public class NearbySearchInfo {
	public String ak;
	public int geoTableId;
	public String q;
	public String sortby;
	public int radius;
	public int pageIndex;
	public int pageSize;
	public String location;
}
