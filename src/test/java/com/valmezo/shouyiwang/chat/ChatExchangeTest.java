/*
 * Tests a chat between the app's user and a vet over XMPP, under Robolectric. Once per class,
 * servers starts AppServer and makes sure an XMPP server is listening on 5222. Before each test,
 * logInAndOpenChat registers a new user, has the app log in to chat, logs in a separate Smack
 * client as the vet that keeps every message it receives in vetInbox, and opens ChatActivity with
 * the vet. A test sends from the UI and waits in vetGets for the JSON, whose type is "0" for text,
 * "1" for an image and "2" for voice. It replies with vetSends, after vetUploads for files, and
 * finds the result with row. logOut ends both sessions after each test.
 */
package com.valmezo.shouyiwang.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.activity.ConversationListFragment;
import com.valmezo.shouyiwang.activity.IMSearchActivity;
import com.valmezo.shouyiwang.activity.imgmultiselect.MultiBucketChooserActivity;
import com.valmezo.shouyiwang.http.response.LoginResponse;
import com.valmezo.shouyiwang.model.MessageInfo;
import com.valmezo.shouyiwang.utils.BroadCastUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import serverstandin.AppServer;

/**
 * The app's user and a vet exchange a text, an image and a voice note: the user from ChatActivity (its
 * keyboard, the gallery chooser's result, the hold-to-talk button), the vet as a second XMPP client
 * that posts to the server stand-in as the vet's app would. Each message shows in ChatActivity and,
 * last, in the conversation list (ConversationListFragment). Needs the server stand-in (started here)
 * and prosody with stubs/prosody/prosody.cfg.lua (started here when 127.0.0.1:5222 is closed).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExchangeTest {
	/**
	 * API base on AppServer; post adds paths to it, and the URLs of uploaded files must start with
	 * BASE + "/files/".
	 */
	private static final String BASE = "http://server.example:8080/syapi";
	/**
	 * The vet's chat account and password must exist on the XMPP server; VET_NAME is the title
	 * expected in the conversation list.
	 */
	private static final String VET = "vet1", VET_NAME = "王建国", VET_PASSWORD = "vetpass1";

	/** A small picture: an 8x8 PNG. */
	private static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mPojtL+jw8zjAwFAM5Vg8G/CSv/AAAAAElFTkSuQmCC");

	/**
	 * The vet's own connection, made again before each test.
	 */
	private XMPPTCPConnection vet;
	/**
	 * Copy-on-write, because Smack's listener thread adds to the list while the test thread walks
	 * it in vetGets.
	 */
	private final List<Message> vetInbox = new CopyOnWriteArrayList<Message>();
	/**
	 * The app user's chat account; the user's address is this name, "@" and the chat domain.
	 */
	private String user;
	private ChatActivity chat;

	@BeforeClass
	public static void servers() throws Exception {
		// Fails at once when the environment variable that names the XMPP server's config is not
		// set.
		assertNotNull("PROSODY_CONFIG must name stubs/prosody/prosody.cfg.lua: the server stand-in makes the chat"
				+ " accounts with prosodyctl", System.getenv("PROSODY_CONFIG"));
		// Set only when missing, so the server's chat accounts use the same domain as the vet's
		// connection below.
		if (System.getProperty("stub.xmpp.domain") == null) {
			System.setProperty("stub.xmpp.domain", "server.example");
		}
		AppServer.start(8080);
		// A connection that succeeds means a server is already listening, so none is started.
		try (Socket s = new Socket("127.0.0.1", 5222)) {
			return;
		} catch (Exception closed) {
			// not running: start it for this run
		}
		new File("/tmp/syw-prosody").mkdirs();
		final Process prosody = new ProcessBuilder("prosody", "--config",
				new File("stubs/prosody/prosody.cfg.lua").getAbsolutePath()).inheritIO().start();
		// The hook stops the started server when the JVM exits, not when this class ends.
		Runtime.getRuntime().addShutdownHook(new Thread(prosody::destroy));
		// Up to 100 tries, 100 ms apart, about 10 s, before the test fails.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", 5222)) {
				return;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		fail("prosody did not start");
	}

	@Before
	public void logInAndOpenChat() throws Exception {
		// a new user (as the account screens make one), logged in as LoginActivity does
		String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
		post("/SyUser/sendCode", "phone=" + phone + "&type=register");
		// Reads the issued code from AppServer's /stub/code on the same port.
		String code = get("http://127.0.0.1:8080/stub/code?phone=" + phone + "&type=register");
		String reply = post("/SyUser/register", "phone=" + phone + "&password=abc123&verifycode=" + code);
		// The register reply already holds the user, so no separate login request is made.
		UserUtil.userInfo = new Gson().fromJson(reply, LoginResponse.class).getData().getUserInfo();
		UserUtil.userInfo.setIslogin("1");
		UserUtil.saveUserInfo();
		// LoginActivity has the chat connection renewed this way after a login
		BroadCastUtils.sendOrderedBroadcast(RuntimeEnvironment.getApplication(), "OPENFIRE_ACTION_UPDATE");
		// The app's chat login is asynchronous; the vet must not send before it is done.
		waitFor("the chat login", () -> NetPhoneApplication.smackMange.isLogined());
		user = UserUtil.userInfo.getOpenFireAccount();
		// Checks that the app logged in to chat with the account the server gave this user.
		assertEquals(user, NetPhoneApplication.smackMange.getOpenFireAccount());

		// A resource with nanoTime in it gives each test's vet session its own name; security is
		// disabled, so the connection is plain.
		vet = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setServiceName("server.example").setHost("server.example").setPort(5222)
				.setUsernameAndPassword(VET, VET_PASSWORD).setResource("vet" + System.nanoTime())
				.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
		vet.connect();
		vet.login();
		// Listens on every chat, local or remote, so messages the user starts also reach vetInbox.
		ChatManager.getInstanceFor(vet).addChatListener(new ChatManagerListener() {
			@Override
			public void chatCreated(Chat c, boolean local) {
				c.addMessageListener(new ChatMessageListener() {
					@Override
					public void processMessage(Chat c, Message m) {
						vetInbox.add(m);
					}
				});
			}
		});

		Intent open = ChatActivity.getIntent(RuntimeEnvironment.getApplication(), VET, VET_NAME, "");
		chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
	}

	@After
	public void logOut() {
		// Logs the app out of chat after each test, so the next @Before logs in from the start.
		NetPhoneApplication.smackMange.autoLogout();
		if (vet != null) { // null when @Before failed before the vet's client was made
			vet.disconnect();
		}
	}

	@Test
	public void textExchanged() throws Exception {
		((EditText) chat.findViewById(R.id.et_chat_message_toolbox)).setText("猪不吃食怎么办");
		chat.findViewById(R.id.btn_chat_send_txt).performClick();
		// Blocks until the vet's client has the text-type JSON from this user.
		assertEquals("猪不吃食怎么办", vetGets("0").get("message").getAsString());
		waitFor("the sent text in the chat", () -> row(true, 0) != null);
		assertEquals("猪不吃食怎么办", row(true, 0).getContent());

		String reply = "{\"message\":\"先量体温\",\"type\":\"0\"}";
		// Stored on the server as the vet's app would store it, then sent over XMPP; the JSON is
		// URL-encoded because it is sent as a form value.
		post("/IM/addMessage", "sendId=" + VET + "&receiveId=" + user + "&type=0&content=" + URLEncoder.encode(reply, "UTF-8"));
		vetSends(reply);
		waitFor("the vet's text in the chat", () -> row(false, 0) != null);
		assertEquals("先量体温", row(false, 0).getContent());
		assertConversation("先量体温");

		IMSearchActivity search = Robolectric.buildActivity(IMSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.search_text)).setText("体温");
		search.findViewById(R.id.bt_search_btn).performClick();
		ListView found = (ListView) search.findViewById(R.id.search_result_list);
		// Both counts are checked: the adapter has the result, and the list has laid it out, so
		// getChildAt(0) exists.
		waitFor("the search result", () -> found.getAdapter().getCount() == 1 && found.getChildCount() == 1);
		found.performItemClick(found.getChildAt(0), 0, 0);
		assertEquals(VET, shadowOf(search).getNextStartedActivity().getStringExtra("user"));
	}

	@Test
	public void imageExchanged() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pig.png");
		// Written to the cache folder; its path is what the chooser result hands back.
		Files.write(picture.toPath(), PNG);
		chat.findViewById(R.id.cb_chat_more_toolbox).performClick();
		chat.findViewById(R.id.ll_chat_more_images).performClick();
		// The gallery chooser is started for a result, so it is read from the for-result record.
		Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MultiBucketChooserActivity.class.getName(), chooser.getComponent().getClassName());
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add(picture.getAbsolutePath());
		// Delivers the chooser's answer as the chooser would: RESULT_OK with a list of paths in
		// EXTRA_STREAM.
		shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(Intent.EXTRA_STREAM, chosen));
		// The app uploads the picture and sends the vet its server URL instead of the file.
		assertTrue(vetGets("1").get("url").getAsString().startsWith(BASE + "/files/"));
		waitFor("the sent picture in the chat", () -> row(true, 1) != null);

		String url = vetUploads("1", PNG).get("url").getAsString();
		// The URL from the upload is used as both the picture and its thumbnail.
		vetSends("{\"type\":\"1\",\"url\":\"" + url + "\",\"thumbnail\":\"" + url + "\"}");
		waitFor("the vet's picture in the chat", () -> row(false, 1) != null);
		// On the received row, the file path is the remote URL.
		assertEquals(url, row(false, 1).getFilePath());
		// The conversation list shows a fixed label for a picture, not its URL.
		assertConversation("[图片]");
	}

	@Test
	public void voiceNoteExchanged() throws Exception {
		// This toolbox button brings up the hold-to-talk button.
		chat.findViewById(R.id.cb_chat_face_toolbox).performClick();
		View talk = chat.findViewById(R.id.psv_record);
		// Width is 0 until layout has run, and the touch coordinates depend on it.
		waitFor("the hold-to-talk button", () -> talk.getWidth() > 0);
		float x = talk.getX() + talk.getWidth() / 2f, y = talk.getY() + talk.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up 10 ms apart; the test expects even this short press to send a voice
		// note.
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		assertTrue(vetGets("2").get("url").getAsString().startsWith(BASE + "/files/"));
		waitFor("the sent voice note in the chat", () -> row(true, 2) != null);

		// The bytes start with the AMR file header.
		String url = vetUploads("2", "#!AMR\n".getBytes(StandardCharsets.US_ASCII)).get("url").getAsString();
		// The duration 4 matches the duration field that vetUploads always sends.
		vetSends("{\"type\":\"2\",\"url\":\"" + url + "\",\"duration\":4}");
		waitFor("the vet's voice note in the chat", () -> row(false, 2) != null);
		assertEquals(4, row(false, 2).getDuration());
		assertConversation("[语音]");
	}

	/** The conversation list (tab 2) shows the vet with the last message. */
	private void assertConversation(String last) throws Exception {
		// A plain FragmentActivity hosts the fragment, so the list runs without the main screen.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new ConversationListFragment()).commit();
		waitFor("the conversation list", () -> {
			// The list is null until the fragment's view has been created.
			ListView list = (ListView) host.findViewById(R.id.notice_listview);
			return list != null && list.getAdapter().getCount() == 1 && list.getChildCount() == 1;
		});
		ListView list = (ListView) host.findViewById(R.id.notice_listview);
		View row = list.getChildAt(0);
		assertEquals(VET_NAME, ((TextView) row.findViewById(R.id.notice_list_row_title)).getText().toString());
		assertEquals(last, ((TextView) row.findViewById(R.id.notice_list_row_message)).getText().toString());
		// Clicking the row opens the chat, with the vet as the "user" extra.
		list.performItemClick(row, 0, 0);
		assertEquals(VET, shadowOf(host).getNextStartedActivity().getStringExtra("user"));
	}

	/** The first message of that type and direction in the chat's list, null while there is none. */
	private MessageInfo row(boolean sent, int type) {
		ListView list = (ListView) chat.findViewById(R.id.lv_chat_content);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			MessageInfo m = (MessageInfo) list.getAdapter().getItem(i);
			// The first match in adapter order; type is compared as an int, with the same codes as
			// the JSON type.
			if (m.isSend() == sent && m.getType() == type) {
				return m;
			}
		}
		return null;
	}

	/** The vet's client gets a message of that type from the user: its JSON. */
	private JsonObject vetGets(String type) throws Exception {
		JsonObject[] got = new JsonObject[1];
		waitFor("the vet's client to get a message of type " + type, () -> {
			for (Message m : vetInbox) {
				// Only messages from the app's account count; the type is matched as a substring
				// of the raw body, and since got[0] is overwritten, the last match is kept.
				if (m.getFrom().startsWith(user + "@") && m.getBody().contains("\"type\":\"" + type + "\"")) {
					got[0] = JsonParser.parseString(m.getBody()).getAsJsonObject();
				}
			}
			return got[0] != null;
		});
		return got[0];
	}

	/** The vet's client sends a message to the user over XMPP. */
	private void vetSends(String json) throws Exception {
		// Opens a new chat object on every call, addressed to the user at the chat domain.
		ChatManager.getInstanceFor(vet).createChat(user + "@server.example").sendMessage(json);
	}

	/** As the vet's app: a file to the server stand-in (/IM/upload); its reply's data. */
	private JsonObject vetUploads(String type, byte[] file) throws Exception {
		// nanoTime makes a boundary unique to each call, so it does not appear in the file bytes.
		String b = "----chat" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The form fields come before the file part, and duration "4" is sent for every file type.
		for (String[] kv : new String[][] { { "sendId", VET }, { "receiveId", user }, { "fileType", type }, { "duration", "4" } }) {
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv[0] + "\"\r\n\r\n" + kv[1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"vet.bin\"\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
		body.write(file);
		// The closing boundary ends with "--", which marks the end of the multipart body.
		body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/IM/upload").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		c.getOutputStream().write(body.toByteArray());
		// getInputStream throws on an HTTP error status, so such a reply fails here, before the
		// code check.
		JsonObject reply = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
				.getAsJsonObject();
		// Code 0 means the upload worked; on failure, the message shows the whole reply.
		assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
		return reply.getAsJsonObject("data");
	}

	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// The deadline is in wall-clock time and is checked once per pass, so a pass may end just
		// after the 30 s.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// Runs the tasks posted to the main thread, then sleeps 50 ms before checking again.
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	/**
	 * The form must already be URL-encoded; textExchanged encodes its JSON before calling.
	 */
	private static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String get(String url) throws Exception {
		// Reads the whole reply and decodes it as UTF-8.
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
