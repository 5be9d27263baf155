package com.valmezo.common.xutils.http;

import com.valmezo.common.xutils.http.client.HttpRequest.HttpMethod;
import com.valmezo.common.xutils.http.client.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP工具：同步发送请求
 */
public class HttpUtils {
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * 发送请求并等待结果；网络错误或非200的应答都返回失败的结果
	 */
	public SyncResult sendSync(HttpMethod method, String url, RequestParams params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			conn.setDoOutput(true);
			params.writeTo(conn);
			int status = conn.getResponseCode();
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
