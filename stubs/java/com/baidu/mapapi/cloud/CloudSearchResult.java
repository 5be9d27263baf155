package com.baidu.mapapi.cloud;

// Stand-in for the Baidu map SDK's CloudSearchResult: one page of points and the total count.

import java.util.ArrayList;
import java.util.List;

public class CloudSearchResult {
	public List<CloudPoiInfo> poiList = new ArrayList<CloudPoiInfo>();
	public int size;
	public int total;
}
