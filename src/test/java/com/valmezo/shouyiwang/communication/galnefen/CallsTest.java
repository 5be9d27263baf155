/*
 * Drives voice and video calls between a newly registered user and doctor 1 through the real
 * activities, with the app talking to an AppServer on port 8080 whose /stub endpoints queue
 * callers, push and place incoming calls. The @Before method registers, logs out any earlier
 * session and logs push and calls in again. Each test then opens screens through open, taps
 * through click and waits through idle-based polls. Opened controllers collect in the shared
 * screens list, which assertHungUp destroys and clears after each call. Every wait pairs a real
 * sleep with a main-looper drain, since answers arrive in real time.
 */
package com.valmezo.shouyiwang.communication.galnefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.PopupWindow;

import com.galnefen.connectevent.sdk.GalnefenConnEvtJni;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.UserUtil;
import com.valmezo.shouyiwang.activity.DoctoryDetailActivity;
import com.valmezo.shouyiwang.model.UserInfo;
import com.valmezo.shouyiwang.push.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import serverstandin.AppServer;

/** Calls with a vet, from the app's screens, on the device stand-in and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
	private static String phone;
	/**
	 * Controllers built by open, kept so assertHungUp can pause, stop and destroy the finished
	 * ones. Being static, the list would carry over between tests if it were not cleared.
	 */
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	@Before
	public void loggedInWithPushAndCalls() throws Exception {
		AppServer.start(8080);
		// With a non-negative nanoTime the remainder is 0 to 89999998, so the suffix is 10000000
		// to 99999998: always eight digits, giving an 11-digit number such as 13910000000.
		phone = "139" + (10000000 + (int) (System.nanoTime() % 89999999)); // a new account each time, on the server running now
		http("/syapi/SyUser/sendCode", "phone=" + phone + "&type=register");
		// The verification code the server generated is read back from a stub endpoint instead of
		// an SMS, then sent with register.
		String code = http("/stub/code?phone=" + phone, null);
		// The data.userInfo object of the register answer becomes the UserInfo stored as the
		// logged-in user.
		JsonObject data = new Gson().fromJson(http("/syapi/SyUser/register", "phone=" + phone + "&verifycode=" + code
				+ "&password=abc123"), JsonObject.class).getAsJsonObject("data").getAsJsonObject("userInfo");
		UserInfo user = new Gson().fromJson(data, UserInfo.class);
		user.setIslogin("1");
		UserUtil.setUserInfo(user);
		UserUtil.saveUserInfo();
		// 45 rounds of at least 50 ms each give 2.25 s or more of real time before the logout
		// starts.
		for (int i = 0; i < 45; i++) {
			idle(); // the SDK takes a call 2 s after the last tap only
		}
		NetPhoneApplication.ps.autoLogout(); // the previous account's push and call logins end
		NetPhoneApplication.p2pAgentMgr.autoLogOut();
		// At least 45 rounds always run. The loop then continues, up to 600, while canCall is
		// still true, so it ends once the logout has taken effect or the cap is hit.
		for (int i = 0; i < 45 || (i < 600 && NetPhoneApplication.p2pAgentMgr.canCall()); i++) {
			idle(); // the device's logout events come in, and the SDK takes a new Init only 2 s after the last tap
		}
		// Set before setSDKLogin so the push login uses this platform type.
		PushManager.setPlatformType("2");
		NetPhoneApplication.setSDKLogin(); // as LoginActivity does: push, chat and call logins as this user
		// Waits up to 600 rounds for both the token report and call readiness. The two asserts
		// below then show which one did not arrive.
		for (int i = 0; i < 600 && !(NetPhoneApplication.ps.isReportPush() && NetPhoneApplication.p2pAgentMgr.canCall()); i++) {
			idle();
		}
		assertTrue(NetPhoneApplication.p2pAgentMgr.canCall());
		assertTrue(NetPhoneApplication.ps.isReportPush());
		// The call number must be the new user's video number, which shows the call login belongs
		// to this account and not the previous one.
		assertEquals(user.getVideoNum(), NetPhoneApplication.getNubeNum());
	}

	@Test
	public void voiceCallFromADoctorsDetailConnectsAndHangsUp() throws Exception {
		Activity call = callFromDetail(R.id.ll_voice);
		View hangUp = waitFor(call, R.id.btn_call_connect_hang_up); // the connected voice screen
		// Status 2 is what the call data holds once the connected screen's hang-up button exists.
		assertEquals(2, NetPhoneApplication.p2pAgentMgr.getCallData().getStatus());
		click(hangUp);
		assertHungUp(call);
	}

	@Test
	public void hangingUpWhileQueuedLetsTheScreenSleepAgain() throws Exception {
		// Adding a queued caller for doctor 1 makes this user's call wait. The finally block
		// removes that caller even when an assert fails, so later tests find the doctor free.
		http("/stub/queueAdd", "doctorId=1"); // another farmer talks with the vet: the user waits in the queue
		try {
			Activity call = callFromDetail(R.id.ll_voice);
			// Read right after the call screen opens, so the latest wake lock is the one that
			// screen took; hanging up must release it.
			PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock(); // the call screen's
			assertTrue(screenOn.isHeld());
			assertEquals(OutCallUtil.CALL_STATUS_QUEUE, NetPhoneApplication.p2pAgentMgr.getCallData().getStatus());
			click(call.findViewById(R.id.btn_call_out_hang_up)); // the queue screen's hang-up
			assertHungUp(call);
			assertFalse(screenOn.isHeld());
		} finally {
			http("/stub/queueNext", "doctorId=1"); // the other farmer is done
		}
	}

	@Test
	public void videoCallFromADoctorsDetailOpensTheVideoScreenAndHangsUp() throws Exception {
		Activity call = callFromDetail(R.id.ll_vedio);
		Intent next = null;
		// The voice screen hands the video call to a new activity. This polls up to 600 rounds for
		// that start.
		for (int i = 0; i < 600 && next == null; i++) {
			idle();
			next = shadowOf(call).getNextStartedActivity();
		}
		assertEquals(VedioCallActivity.class.getName(), next.getComponent().getClassName());
		// The queue screen finishes itself when it starts the video screen.
		assertTrue(call.isFinishing());
		Activity video = open(VedioCallActivity.class, next);
		click(video.findViewById(R.id.end_vediocall_btn));
		assertHungUp(video);
	}

	@Test
	public void incomingVoiceCallAnsweredThenHungUp() throws Exception {
		Activity call = incomingCall();
		click(call.findViewById(R.id.audio_call_in_answer));
		click(waitFor(call, R.id.btn_call_connect_hang_up));
		assertHungUp(call);
	}

	@Test
	public void incomingVoiceCallRefused() throws Exception {
		Activity call = incomingCall();
		click(call.findViewById(R.id.btn_info_1));
		assertHungUp(call);
	}

	@Test
	public void incomingCallUnansweredHangsUpAfter30s() throws Exception {
		Activity call = incomingCall();
		// Advances the main looper's clock by 31 s without waiting in real time, one second past
		// the timeout the test name states, so the posted hang-up runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertHungUp(call);
	}

	@Test
	public void theCallServiceStartedByTheAppHangsUpFromTheNotification() throws Exception {
		// The app started P2PService during setup. The test takes that intent and runs create and
		// startCommand itself, because Robolectric only records started services.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(P2PService.class.getName(), service.getComponent().getClassName()); // explicit
		Robolectric.buildService(P2PService.class, service).create().startCommand(0, 1);
		Activity call = incomingCall();
		Thread.sleep(1100); // past the service's double-click guard
		// A notification-button broadcast with ButtonId 2 must make the running service hang up
		// the incoming call.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.notifications.intent.action.ButtonClick")
				.putExtra("ButtonId", 2).putExtra("nubeNumber", "50000001"));
		assertHungUp(call);
	}

	/** The detail's call button, the popup's voice or video item: the queue screen, then the server's push starts the call. */
	private static Activity callFromDetail(int item) throws Exception {
		// Keeps the last entry on page 1 whose doctorId is "1". If none matches, vet stays null
		// and vet.toString() below throws.
		JsonObject vet = null;
		try (InputStream in = new URL("http://server.example:8080/syapi/business/queryDoctorList?page=1").openStream()) {
			for (JsonElement d : JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject().getAsJsonArray("data")) {
				vet = d.getAsJsonObject().get("doctorId").getAsString().equals("1") ? d.getAsJsonObject() : vet;
			}
		}
		Activity detail = Robolectric.buildActivity(DoctoryDetailActivity.class,
				new Intent().putExtra("DOCTORYDETAIL_CONTENT", vet.toString())).setup().get();
		click(detail.findViewById(R.id.ll_videoconsult));
		// The tap on the consult button shows a popup whose content view holds the voice and video
		// items.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(menu.getContentView().findViewById(item));
		Intent queue = shadowOf(detail).getNextStartedActivity();
		// Voice and video both open VoiceCallActivity first, which shows the queue.
		assertEquals(VoiceCallActivity.class.getName(), queue.getComponent().getClassName());
		return open(VoiceCallActivity.class, queue);
	}

	/** The vet calls: the server stand-in queues it, the device stand-in polls it and the app opens the call screen. */
	private static Activity incomingCall() throws Exception {
		// An answer containing a "code" field shows the server took the incoming call for this
		// user's phone.
		assertTrue(http("/stub/incomingCall", "phone=" + phone + "&doctorId=1&callType=1").contains("\"code\""));
		Intent in = null;
		for (int i = 0; i < 600 && in == null; i++) {
			idle();
			in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(VoiceCallActivity.class.getName(), in.getComponent().getClassName());
		Activity call = open(VoiceCallActivity.class, in);
		// Status 1 is what the call data holds while the incoming screen waits for an answer.
		assertEquals(1, NetPhoneApplication.p2pAgentMgr.getCallData().getStatus());
		return call;
	}

	private static void assertHungUp(Activity screen) throws Exception {
		// The hang-up can finish the screen later, after an answer arrives, so this polls up to
		// 600 rounds.
		for (int i = 0; i < 600 && !screen.isFinishing(); i++) {
			idle();
		}
		assertTrue(screen.isFinishing());
		// Only finished screens are destroyed; the list is then cleared whole, so unfinished ones
		// are dropped without being destroyed.
		for (ActivityController<? extends Activity> c : screens) {
			if (c.get().isFinishing()) {
				c.pause().stop().destroy(); // as Android ends a finished screen
			}
		}
		screens.clear();
		// The connection status JSON from the native layer must contain callStatus 1 once the call
		// has ended.
		assertTrue(GalnefenConnEvtJni.GetGalnefenConnStatus().contains("\"callStatus\":1"));
	}

	private static Activity open(Class<? extends Activity> screen, Intent intent) {
		// setup takes the screen through create, start and resume until it is visible, so the test
		// can tap it at once.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).setup();
		screens.add(c);
		return c.get();
	}

	private static View waitFor(Activity a, int id) throws InterruptedException {
		// Polls for a view the screen adds later, such as the connected screen's hang-up button.
		// After 600 rounds assertNotNull reports the timeout.
		for (int i = 0; i < 600 && a.findViewById(id) == null; i++) {
			idle();
		}
		assertNotNull(a.findViewById(id));
		return a.findViewById(id);
	}

	/** A tap, later than the app's double-click guards. */
	private static void click(View v) throws InterruptedException {
		// Sleeping 1100 ms before each tap keeps taps more than a second apart.
		Thread.sleep(1100);
		v.performClick();
		idle();
	}

	private static void idle() throws InterruptedException {
		// The real sleep gives other threads time to deliver. idle then runs what they posted to
		// the main looper.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String http(String path, String form) throws Exception {
		// A non-null form makes this a POST with that body, through setDoOutput; otherwise it is a
		// GET. The \A delimiter makes next() return the whole body, and an empty body makes it
		// throw.
		HttpURLConnection c = (HttpURLConnection) new URL("http://server.example:8080" + path).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getInputStream();
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}
}
