package pushstandin;

// Stand-in part shared by the XG push (com.tencent.android.tpush) and Xiaomi push
// (com.xiaomi.mipush.sdk) stand-ins: it replaces those SDKs' connection to their push servers
// with the server stand-in's /push protocol (register, poll, unregister).

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class PushChannel {
	/** The push server; its host name reaches the server stand-in through the hosts-file setting. */
	static final String BASE = "http://server.example:8080/push/";

	/** What the SDK does with a registration and with each message; called on the main looper. */
	public interface Delivery {
		/** token is null when registering failed, and error says why. */
		void onToken(Context context, String token, String error);

		void onMessage(Context context, String title, String content, String custom);
	}

	private final String platform;
	private volatile Thread poller;

	public PushChannel(String platform) {
		this.platform = platform;
	}

	/** Registers in the background, reports the token, then polls about once a second. */
	public synchronized void register(final Context context, final Delivery delivery) {
		final Context app = context.getApplicationContext();
		final Handler main = new Handler(Looper.getMainLooper());
		poller = new Thread("push-" + platform) {
			public void run() {
				String token = null, error = null;
				try {
					token = new JSONObject(http("POST", "register", "platform=" + platform + "&app="
							+ URLEncoder.encode(app.getPackageName(), "UTF-8"))).getString("token");
					app.getSharedPreferences("push_" + platform, 0).edit().putString("token", token).commit();
				} catch (Exception e) {
					error = String.valueOf(e);
				}
				final String t = token, err = error;
				main.post(new Runnable() {
					public void run() {
						delivery.onToken(app, t, err);
					}
				});
				while (token != null && poller == this) {
					try {
						JSONArray messages = new JSONArray(http("GET", "poll?token=" + URLEncoder.encode(token, "UTF-8"), null));
						for (int i = 0; i < messages.length(); i++) {
							final JSONObject m = messages.getJSONObject(i);
							main.post(new Runnable() {
								public void run() {
									delivery.onMessage(app, m.optString("title"), m.optString("content"), m.optString("custom"));
								}
							});
						}
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {
						// the server is out of reach for now: the connection is tried again
						try { Thread.sleep(1000); } catch (InterruptedException ie) { return; }
					}
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	/** Stops polling and tells the server to drop the token. */
	public synchronized void unregister(Context context) {
		Thread old = poller;
		poller = null;
		if (old != null) {
			old.interrupt();
		}
		final String token = getToken(context);
		context.getApplicationContext().getSharedPreferences("push_" + platform, 0).edit().remove("token").commit();
		if (token != null) {
			new Thread() {
				public void run() {
					try {
						http("POST", "unregister", "token=" + URLEncoder.encode(token, "UTF-8"));
					} catch (Exception e) {
						// the server forgets the token with its store
					}
				}
			}.start();
		}
	}

	/** The token of the last registration, or null. */
	public String getToken(Context context) {
		return context.getApplicationContext().getSharedPreferences("push_" + platform, 0).getString("token", null);
	}

	/** New instances of the app's receivers declared in its manifest that extend base. */
	public static <T> List<T> receivers(Context context, Class<T> base) {
		List<T> found = new ArrayList<T>();
		try {
			ActivityInfo[] declared = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_RECEIVERS).receivers;
			for (int i = 0; declared != null && i < declared.length; i++) {
				Class<?> c = Class.forName(declared[i].name, true, context.getClassLoader());
				if (base.isAssignableFrom(c)) {
					found.add(base.cast(c.newInstance()));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("push receivers", e);
		}
		return found;
	}

	static String http(String method, String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		c.setRequestMethod(method);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		if (c.getResponseCode() != 200) {
			throw new java.io.IOException(method + " " + path + ": HTTP " + c.getResponseCode());
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
