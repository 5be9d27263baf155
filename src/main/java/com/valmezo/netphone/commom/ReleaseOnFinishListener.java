/*
 * Contract for screens that can be closed when a later screen returns, plus the broadcast action
 * used to ask them to close.
 */
package com.valmezo.netphone.commom;

/**
 * 界面返回时释放（关闭）前面的界面
 */
public interface ReleaseOnFinishListener {
	/** 关闭可返回界面的广播 */
	String BACK_RELEASE_ACTION = "com.valmezo.shouyiwang.action.BACK_RELEASE";

	boolean isBackable();

	void setReleaseOnFinish(boolean isRelease);

	void releasePreActivity();
}
