package cn.obvolor.network.httprequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * POSTs "name=value&name=value" text to one URL as an URL-encoded form (each value encoded), either
 * synchronously or on a thread of its own that calls onRequestFinished (HTTP 200, the answer's text)
 * or onRequestFailed (the HTTP status, or -1 when the server could not be reached).
 */
public class PostTextHttp {
	private static final AtomicInteger ids = new AtomicInteger();

	private String url;
	private volatile boolean cancelled;

	public void setURL(String url) {
		this.url = url;
	}

	/** The answer's text; ConnectException when the server cannot be reached or answers no 200. */
	public String postUrlEncodeContentSync(String content) {
		try {
			HttpURLConnection c = post(content);
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new ConnectException(url + ": HTTP " + c.getResponseCode());
			}
			return read(c.getInputStream());
		} catch (IOException e) {
			throw new ConnectException(url + ": " + e);
		}
	}

	/** Starts the post on its own thread; the id (≥ 0) of this request. */
	public int postUrlEncodeContent(final String content) {
		final int id = ids.getAndIncrement();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = -1;
				String text = null;
				try {
					HttpURLConnection c = post(content);
					status = c.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						text = read(c.getInputStream());
					}
				} catch (IOException e) {
					status = -1;
				}
				if (cancelled) {
					return;
				}
				if (text != null) {
					onRequestFinished(status, text);
				} else {
					onRequestFailed(status);
				}
			}
		}, "PostTextHttp-" + id).start();
		return id;
	}

	/** No callback follows for a request that is running. */
	public void cancel() {
		cancelled = true;
	}

	protected void onRequestFinished(int statusCode, String responseContent) {
	}

	protected void onRequestFailed(int statusCode) {
	}

	private HttpURLConnection post(String content) throws IOException {
		StringBuilder form = new StringBuilder();
		// a value (JSON text) may hold '&' and '=': a pair starts only where a name and '=' follow
		for (String pair : content.split("&(?=\\w+=)")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.append(form.length() == 0 ? "" : "&").append(pair, 0, eq + 1)
						.append(URLEncoder.encode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		byte[] body = form.toString().getBytes("UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(30000);
		c.setDoOutput(true);
		c.setFixedLengthStreamingMode(body.length);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(body);
		out.close();
		return c;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
