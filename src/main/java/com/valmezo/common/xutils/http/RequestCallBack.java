package com.valmezo.common.xutils.http;

/**
 * HttpUtils.send 的回调，在主线程调用：HTTP 200 时 onSuccess（应答文本），否则 onFailure
 */
public abstract class RequestCallBack<T> {

	public void onSuccess(T result) {
	}

	public void onFailure(Throwable error, String msg) {
	}
}
