/*
 * Collects form fields, files and headers for one request and writes them onto an
 * HttpURLConnection in writeTo. The body takes one of three forms, checked in order: a caller-set
 * HttpEntity, a URL-encoded form when no file was added, or multipart/form-data with all fields
 * first and then all files. Insertion-ordered maps keep parts in the order they were added, and
 * adding a name again replaces its earlier value.
 */
package com.valmezo.common.xutils.http.client;

import org.apache.http.HttpEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：表单字段、文件和请求头
 */
public class RequestParams {
	/**
	 * Fixed separator for multipart parts: every part starts with -- followed by this value, and
	 * the body ends with it followed by --.
	 */
	private static final String BOUNDARY = "----xutils-boundary-7d4a6d158c9";

	private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private HttpEntity bodyEntity;

	public void addBodyParameter(String name, String value) {
		bodyParams.put(name, value);
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * 直接给出请求体；设置后表单字段和文件不再写入
	 */
	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	/**
	 * 表单字段的查询串形式（name=value&amp;...，日志用）
	 */
	public String getQueryStringParams() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> param : bodyParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Values are appended unencoded, so this string is for logs, not for sending.
			sb.append(param.getKey()).append('=').append(param.getValue());
		}
		return sb.toString();
	}

	/**
	 * 写入请求头和请求体：有文件时为multipart/form-data，否则为表单编码
	 */
	public void writeTo(HttpURLConnection conn) throws IOException {
		for (Map.Entry<String, String> header : headers.entrySet()) {
			if (header.getValue() != null) {
				// Runs before the body's Content-Type is set, so a Content-Type header added
				// through addHeader is replaced below.
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		if (bodyEntity != null) {
			if (bodyEntity.getContentType() != null) {
				conn.setRequestProperty("Content-Type", bodyEntity.getContentType().getValue());
			}
			OutputStream out = conn.getOutputStream();
			bodyEntity.writeTo(out);
			out.close();
			return;
		}
		if (fileParams.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> param : bodyParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are UTF-8 URL-encoded and null values are sent as empty; e.g.
				// name "a b" with value "x&y" gives a+b=x%26y.
				sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// With no fields this still opens the output and sends an empty body.
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			return;
		}
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> param : bodyParams.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
					+ "\"\r\n\r\n" + (param.getValue() == null ? "" : param.getValue()) + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> file : fileParams.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
					+ "\"; filename=\"" + file.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// Each file is streamed in 4 KB chunks rather than read whole; an unreadable file
			// throws IOException out of writeTo, which sendSync turns into a failed result.
			InputStream in = new FileInputStream(file.getValue());
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		// Closing delimiter after the last part; each part's content was already ended by CRLF.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
	}
}
