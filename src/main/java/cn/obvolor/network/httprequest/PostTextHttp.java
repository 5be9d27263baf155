package cn.obvolor.network.httprequest;

import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest.HttpMethod;
import com.valmezo.common.xutils.http.client.RequestParams;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * POSTs "name=value&name=value" text to one URL as an URL-encoded form (each value encoded), either
 * synchronously or on a thread of its own that calls onRequestFinished (HTTP 200, the answer's text)
 * or onRequestFailed (the HTTP status, or -1 when the server could not be reached).
 */
public class PostTextHttp {
	private static final AtomicInteger ids = new AtomicInteger();
	private static final int TIMEOUT = 30000;

	private String url;
	private volatile boolean cancelled;
	private volatile int cancelledBelow;

	public void setURL(String url) {
		this.url = url;
	}

	/** The answer's text; ConnectException when the server cannot be reached or answers no 200. */
	public String postUrlEncodeContentSync(String content) {
		FormParams params = new FormParams(content);
		SyncResult result = new HttpUtils().configTimeout(TIMEOUT).sendSync(HttpMethod.POST, url, params);
		if (!result.isOK()) {
			throw new ConnectException(url + ": " + (params.status < 0 ? result.getResult() : "HTTP " + params.status));
		}
		return result.getResult();
	}

	/** Starts the post on its own thread; the id (≥ 0) of this request. */
	public int postUrlEncodeContent(final String content) {
		final int id = ids.getAndIncrement();
		new Thread(new Runnable() {
			@Override
			public void run() {
				FormParams params = new FormParams(content);
				SyncResult result = new HttpUtils().configTimeout(TIMEOUT).sendSync(HttpMethod.POST, url, params);
				if (cancelled && id < cancelledBelow) {
					return;
				}
				if (result.isOK()) {
					onRequestFinished(params.status, result.getResult());
				} else {
					onRequestFailed(params.status);
				}
			}
		}, "PostTextHttp-" + id).start();
		return id;
	}

	/** No callback follows for a request that is running. */
	public void cancel() {
		cancelledBelow = ids.get();
		cancelled = true;
	}

	protected void onRequestFinished(int statusCode, String responseContent) {
	}

	protected void onRequestFailed(int statusCode) {
	}

	/**
	 * The form of "name=value&name=value" text, and the HTTP status of its answer (-1 until one is
	 * read), which HttpUtils' result does not carry.
	 */
	private static class FormParams extends RequestParams {
		int status = -1;

		FormParams(String content) {
			// a value (JSON text) may hold '&' and '=': a pair starts only where a name and '=' follow
			for (String pair : content.split("&(?=\\w+=)")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					addBodyParameter(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}

		@Override
		public void writeTo(HttpURLConnection conn) throws IOException {
			super.writeTo(conn);
			// the connection keeps the status, so HttpUtils reads the same answer after this
			status = conn.getResponseCode();
		}
	}
}
