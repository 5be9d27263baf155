package com.valmezo.netphone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import serverstandin.AppServer;

/** What the netphone tests share: the server stand-in, HTTP to it, and waiting on the main looper. */
public class NpTest {
	public static final String SERVER = "http://server.example:8080";

	public static void startServer() {
		AppServer.start(8080);
	}

	/** Runs the main looper until the value is neither null nor false (30 s at most). */
	public static <T> T waitFor(Callable<T> value) throws Exception {
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = value.call();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** POSTs the form kv (name, value, ...) to SERVER + path; the answer's text. */
	public static String post(String path, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.toString().getBytes("UTF-8"));
		return read(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream());
	}

	/** GETs SERVER + path; the answer's text. */
	public static String get(String path) throws Exception {
		return read(new URL(SERVER + path).openStream());
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8").trim();
	}
}
