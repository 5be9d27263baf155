package com.umeng.update;

// Stand-in for the Umeng update SDK's UmengUpdateListener.

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
