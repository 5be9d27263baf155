package com.baidu.mapapi.cloud;

// Stand-in for the Baidu map SDK's CloudListener.

public interface CloudListener {
	void onGetSearchResult(CloudSearchResult result, int error);

	void onGetDetailSearchResult(DetailSearchResult result, int error);
}
