/*
 * Sends one HTTP request over HttpURLConnection and reduces the outcome to a SyncResult whose flag
 * is set only for status 200. send runs sendSync on a pool thread and posts the result back to the
 * main looper, where the callback gets either the reply text or a failure built from it. The
 * second sendSync overload wraps the first and also turns a JSON reply carrying a given status
 * into a failure.
 */
package com.valmezo.common.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.valmezo.common.xutils.http.client.HttpRequest.HttpMethod;
import com.valmezo.common.xutils.http.client.RequestParams;
import com.valmezo.netphone.commom.ThreadPoolManger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP工具：同步或异步发送请求
 */
public class HttpUtils {
	/**
	 * Milliseconds, applied separately to connecting and to reading; configTimeout returns this so
	 * calls can chain.
	 */
	private int timeout = 15 * 1000;

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/**
	 * 在后台线程发送请求，结果回到主线程的 callBack
	 */
	@SuppressWarnings("unchecked")
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		// Created on the calling thread but bound to the main looper, so the callback runs on the
		// main thread whichever thread calls send.
		final Handler main = new Handler(Looper.getMainLooper());
		ThreadPoolManger.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final SyncResult result = sendSync(method, url, params);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (result.isOK()) {
							callBack.onSuccess((T) result.getResult());
						} else {
							// The failure carries the reply body or the IO error text, both as the
							// exception message and as msg.
							callBack.onFailure(new Exception(result.getResult()), result.getResult());
						}
					}
				});
			}
		});
	}

	/**
	 * 发送请求并等待结果；网络错误或非200的应答都返回失败的结果
	 */
	public SyncResult sendSync(HttpMethod method, String url, RequestParams params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			conn.setDoOutput(true);
			// Headers and body are written before getResponseCode, which sends the request;
			// request properties can't be set once the connection is open.
			params.writeTo(conn);
			int status = conn.getResponseCode();
			// Statuses from 400 up deliver their body through the error stream, which can be null;
			// the body then stays empty.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			String body = "";
			if (in != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
				body = out.toString("UTF-8");
			}
			// Only 200 counts as success, so a 201 or 204 reply still yields ok false.
			return new SyncResult(status == HttpURLConnection.HTTP_OK, body);
		} catch (IOException e) {
			return new SyncResult(false, String.valueOf(e.getMessage()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 同上；服务以 tokenInvalidStatus 状态码回复（令牌失效）时结果为失败
	 */
	public SyncResult sendSync(HttpMethod method, String url, RequestParams params, String tokenInvalidStatus) {
		SyncResult result = sendSync(method, url, params);
		if (result.isOK() && tokenInvalidStatus != null) {
			try {
				// optString gives "" when status is absent; e.g. tokenInvalidStatus "2" and a 200
				// reply {"status":"2"} becomes a failure with the same body.
				if (tokenInvalidStatus.equals(new JSONObject(result.getResult()).optString("status"))) {
					return new SyncResult(false, result.getResult());
				}
			} catch (JSONException e) {
				// 回复不是JSON时原样返回
			}
		}
		return result;
	}
}
