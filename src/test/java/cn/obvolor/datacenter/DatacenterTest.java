/*
 * Exercises the library's request classes against the local server that NpTest starts. A shared
 * slot carries each asynchronous answer: the anonymous subclasses pass their result to ok or fail,
 * which store it, and await polls until it appears, then clears it for the next call. The helpers
 * account and activate sign users up through the server's own HTTP endpoints, which gives the
 * tests phones, numbers and tokens to work with. setUp points ConstConfig at the server's domains
 * before every test.
 */
package cn.obvolor.datacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.enterprisecenter.EnterpriseMemberLogin;
import cn.obvolor.datacenter.enterprisecenter.Login4Mobile;
import cn.obvolor.datacenter.enterprisecenter.SearchAccount;
import cn.obvolor.datacenter.enterprisecenter.SearchAccountByMobile;
import cn.obvolor.datacenter.enterprisecenter.data.AccountInfo;
import cn.obvolor.datacenter.enterprisecenter.data.Users;
import cn.obvolor.datacenter.meetingmanage.*;
import cn.obvolor.datacenter.meetingmanage.data.*;
import cn.obvolor.datacenter.usercenter.AcquireAccountInfo;
import cn.obvolor.datacenter.usercenter.Authorize;
import cn.obvolor.datacenter.usercenter.RegisterAccount;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valmezo.netphone.NpTest;
import com.valmezo.shouyiwang.utils.MD5;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library's calls against the data centre stand-in (stubs/server/serverstandin/NpDatacenter). */
@RunWith(RobolectricTestRunner.class)
public class DatacenterTest {
	/**
	 * One slot for one pending answer. A new answer overwrites an unread one, so every request
	 * must be awaited before the next starts. The slot is written on the callback's thread and
	 * read on the test thread.
	 */
	private static final AtomicReference<Object[]> got = new AtomicReference<>();

	@Before
	public void setUp() {
		NpTest.startServer();
		ConstConfig.setNpsWebDomain("http://nps.example:8080/nps/");
		ConstConfig.setMasterBmsWebDomain("bms1.example:8080");
		ConstConfig.setSlaveBmsWebDomain("bms2.example:8080");
		ConstConfig.setEnterpriseCenterDomain("ec.example:8080");
	}

	/** A new account of the store (the app's sign-up): its userInfo (phone, videoNum, userToken). */
	static JsonObject account() throws Exception {
		String phone = NpTest.newPhone();
		// Makes the server issue a register code for the new phone, which activate then reads
		// back.
		NpTest.post("/syapi/SyUser/sendCode", "phone", phone, "type", "register");
		return activate(phone);
	}

	/** The app's sign-up of phone (password abc123) with the code the server sent it: its userInfo. */
	static JsonObject activate(String phone) throws Exception {
		// The stub endpoint returns the code the server issued for this phone and type, so no real
		// SMS is involved.
		String code = NpTest.get("/stub/code?phone=" + phone + "&type=register");
		// Takes data.userInfo from the register answer. If either member is missing, the chained
		// calls throw instead of returning null.
		return new Gson().fromJson(NpTest.post("/syapi/SyUser/register", "phone", phone, "verifycode", code, "password", "abc123"),
				JsonObject.class).getAsJsonObject("data").getAsJsonObject("userInfo");
	}

	static void ok(Object result) {
		// A null result is stored as "ok", so calls whose success carries no value are checked
		// against "ok".
		got.set(new Object[] { result == null ? "ok" : result });
	}

	static void fail(int code, String text) {
		// Only the code is kept and the text is dropped, so failures compare as plain strings such
		// as "fail -2".
		got.set(new Object[] { "fail " + code });
	}

	/** What the last request handed to onSuccess ("ok" for nothing), or "fail <code>". */
	@SuppressWarnings("unchecked")
	static <T> T await() throws Exception {
		// Polls every 20 ms up to 1500 times, which is about 30 seconds, and stops as soon as an
		// answer is set.
		for (int i = 0; i < 1500 && got.get() == null; i++) {
			Thread.sleep(20);
		}
		assertNotNull("no answer", got.get());
		// getAndSet clears the slot so the next await waits for a fresh answer. The cast is
		// unchecked, so a wrong expected type shows up as a ClassCastException at the caller.
		return (T) got.getAndSet(null)[0];
	}

	@Test
	public void enterpriseCentreLogsInAndFindsAccounts() throws Exception {
		// Account a logs in; account b exists only to be searched for.
		JsonObject a = account(), b = account();
		new Login4Mobile() {
			@Override protected void onSuccess(AccountInfo i) { ok(i); }
			@Override protected void onFail(int c, String t) { fail(c, t); }
		}.login(a.get("phone").getAsString(), MD5.computeOnce("abc123"));
		AccountInfo info = await();
		assertEquals(a.get("videoNum").getAsString(), info.nubeNumber);
		assertEquals(a.get("userToken").getAsString(), info.accesstoken);
		// This subclass overrides only onFail. An unexpected success would leave the slot empty,
		// and await would then fail with "no answer".
		new Login4Mobile() {
			@Override protected void onFail(int c, String t) { fail(c, t); }
		}.login(a.get("phone").getAsString(), MD5.computeOnce("wrong1"));
		assertEquals("fail -2", await());

		// Of the two numbers searched, only b's exists, so exactly one user comes back and the
		// made-up one is left out without an error.
		List<Users> found = new SearchAccount().searchAccountSync(new String[] { b.get("videoNum").getAsString(), "00000000" });
		assertEquals(1, found.size());
		assertEquals(b.get("phone").getAsString(), found.get(0).mobile);
		// The search by mobile uses the access token from a's login, so it depends on that login
		// having succeeded.
		new SearchAccountByMobile() {
			@Override protected void onSuccess(List<Users> u) { ok(u); }
			@Override protected void onFail(int c, String t) { fail(c, t); }
		}.searchAccountByMobile(new String[] { b.get("phone").getAsString() }, info.accesstoken);
		List<Users> byMobile = await();
		assertEquals(b.get("videoNum").getAsString(), byMobile.get(0).nubeNumber);
	}

	@Test
	public void userCentreRegistersAndAuthorizes() throws Exception {
		// Only this test sets the user centre URL; setUp does not.
		ConstConfig.setUserCenterUrl("http://nps.example:8080/np/passport/auth");
		String phone = NpTest.newPhone(), nube = "8" + phone.substring(4);
		new RegisterAccount() {
			@Override protected void onSuccess(ResponseEmpty e) { ok(e); }
			@Override protected void onFail(int c, String t) { fail(c, t); }
		}.registerAccount("mobile", phone, MD5.computeOnce("abc123"), nube, "IMEI1", "p1");
		assertEquals("ok", await());
		activate(phone); // the code of the SMS confirms the sign-up

		Users u = new Authorize() {}.authorizeSync(phone, MD5.computeOnce("abc123"), "IMEI1", "p1");
		// Status 0 marks success. A wrong password comes back as status -2 with an empty number
		// rather than as an exception.
		assertEquals(0, u.status);
		assertEquals(nube, u.nubeNumber);
		assertFalse(u.accessToken.isEmpty());
		Users refused = new Authorize() {}.authorizeSync(phone, MD5.computeOnce("abc124"), "IMEI1", "p1");
		assertEquals(-2, refused.status);
		assertEquals("", refused.nubeNumber);
	}

	@Test
	public void meetingIsCreatedListedEditedAndInvitedTo() throws Exception {
		// Account a creates and administers the meetings. Account b is invited and later lists
		// current meetings with its own token.
		JsonObject a = account(), b = account();
		String tokenA = a.get("userToken").getAsString(), tokenB = b.get("userToken").getAsString();
		String nubeB = b.get("videoNum").getAsString();
		new CreateMeeting() {
			@Override protected void onSuccess(MeetingInfo i) { ok(i); }
		}.createMeeting(CreateMeeting.MEETING_APP_JIHY, "Herd health", Arrays.asList(nubeB), tokenA, CreateMeeting.MEETINGTYPE_INSTANT, "");
		MeetingInfo created = await();
		int id = Integer.parseInt(created.meetingId);
		assertEquals(a.get("videoNum").getAsString(), created.adminPhoneId);
		// The second meeting is reserved for a far-future time, so it must not appear among b's
		// current meetings.
		new MOneCreateMeeting() {
			@Override protected void onSuccess(MeetingInfo i) { ok(i); }
		}.createMeetingForMOne(Arrays.asList(new BasicNameValuePair("phoneId", nubeB)), tokenA, MOneCreateMeeting.MEETINGTYPE_RESERVE, "2099-01-01 09:00:00");
		MeetingInfo reserved = await();

		new ModifyMeetingInviters() {
			@Override protected void onSuccess(ResponseEmpty e) { ok(e); }
		}.modifymeetingInviter(tokenA, id, Arrays.asList(nubeB), Arrays.asList("13800000009"));
		assertEquals("ok", await());
		new GetMeetingInfomation() {
			@Override protected void onSuccess(MeetingInfomation i) { ok(i); }
		}.getMeetingInfomation(id);
		MeetingInfomation mi = await();
		assertEquals("Herd health", mi.topic);
		assertEquals(3, mi.numberOfsquares);
		assertEquals(1, mi.meetingStatus);

		new EditMeeting() {
			@Override protected void onSuccess(ResponseEmpty e) { ok(e); }
		}.editMeeting(tokenA, id, "13800000009");
		assertEquals("ok", await());
		new GetMeetings() {
			@Override protected void onSuccess(Map<String, Object> m) { ok(m); }
		}.getMeetings(tokenA, "13800000009");
		Map<String, Object> listed = await();
		assertEquals(1, listed.get("count"));
		new GetNowMeetings() {
			@Override protected void onSuccess(List<GetMeetingInfo> l) { ok(l); }
		}.getNowMeetings(tokenB);
		List<GetMeetingInfo> now = await();
		assertEquals(1, now.size()); // the reserved one has not begun
		// The listed meetingId is an int and is compared with the parsed id of the first meeting.
		assertEquals(id, now.get(0).meetingId);
		new VerifyMeetingNo() {
			@Override protected void onSuccess(ResponseEmpty e) { ok(e); }
			@Override protected void onFail(int c, String t) { fail(c, t); }
		}.verifymeetingNo(tokenB, Integer.parseInt(reserved.meetingId));
		assertEquals("ok", await());

		new GetMeetingInvitationSMS() {
			@Override protected void onSuccess(String s) { ok(s); }
		}.getMeetingInvitationSMS(id, nubeB, "Li");
		String sms = await();
		// The invitation must mention both the topic and the numeric id. The message argument is
		// the whole text, so a failure shows it.
		assertTrue(sms, sms.contains("Herd health") && sms.contains(String.valueOf(id)));
		new GetMeetingZBInvitationContent() {
			@Override protected void onSuccess(MeetingZBInvitationInfo i) { ok(i); }
		}.getMeetingZBInvitationContent(id, nubeB, "Li");
		// Both invitation calls must produce identical text.
		assertEquals(sms, ((MeetingZBInvitationInfo) await()).invitationSMS);
		new SendSMS() {
			@Override protected void onSuccess(ResponseEmpty e) { ok(e); }
		}.sendSMS(tokenA, "13800000009", sms);
		assertEquals("ok", await());
		// Afterwards, the server's store dump must contain the number the SMS was sent to.
		assertTrue(NpTest.get("/stub/store").contains("13800000009"));
	}

	@Test
	public void terminalIsBoundReportedAndItsTokenRefilled() throws Exception {
		JsonObject a = account();
		// The nanoTime suffix gives a device id that earlier runs against the same server are
		// unlikely to have used.
		String token = a.get("userToken").getAsString(), device = "IMEI" + System.nanoTime();
		// Binding the device to a's token is what ties the device-only calls that follow to a's
		// account; each assertion checks that link.
		new BindToken() {
			@Override protected void onSuccess(ResponseEmpty e) { ok(e); }
		}.bindToken4jmeeting(device, token, "Room 1", "M1");
		assertEquals("ok", await());
		new Authentication() {
			@Override protected void onSuccess(JSONObject o) { ok(o); }
		}.authenticate(device);
		assertEquals(a.get("videoNum").getAsString(), ((JSONObject) await()).getString("nubeNumber"));
		new BindOnAccount() {
			@Override protected void onSuccess(JSONObject o) { ok(o); }
		}.bind(device);
		assertEquals("Room 1", ((JSONObject) await()).getString("name"));
		new EnterpriseMemberLogin() {
			@Override protected void onSuccess(AccountInfo i) { ok(i); }
		}.login(device);
		assertEquals(token, ((AccountInfo) await()).accesstoken);
		new AcquireAccountInfo() {
			@Override protected void onSuccess(JSONObject o) { ok(o); }
		}.acquireAccountInfo(device);
		assertEquals(a.get("videoNum").getAsString(), ((JSONObject) await()).getJSONObject("userInfo").getString("nubeNumber"));

		new ClientReportInfo() {
			@Override protected void onSuccess(ResponseEmpty e) { ok(e); }
		}.submitInfo("{\"terminal\":\"" + device + "\",\"resolution\":\"720p\"}");
		assertEquals("ok", await());
		new GetTerminalInfo() {
			@Override protected void onSuccess(DeviceResolutionType t) { ok(t); }
		}.getterminalinfo(device);
		assertEquals(DeviceResolutionType.hdpi, await());
		new FeedBack() {
			@Override protected void onSuccess(ResponseEmpty e) { ok(e); }
		}.StoreFeedbackText("Sound drops at times");
		assertEquals("ok", await());
		new GetTimeNow() {
			@Override protected void onSuccess(String s) { ok(s); }
		}.getTime();
		// The time must be text in the form yyyy-MM-dd HH:mm:ss.
		assertTrue(((String) await()).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		new RefillToken() {
			@Override protected void onSuccess(JSONObject o) { ok(o); }
		}.refill(token);
		// Refilling must return a token that differs from the old one. A second refill with the
		// old token must then fail with -2.
		String refilled = ((JSONObject) await()).getString("token");
		assertNotEquals(token, refilled);
		new RefillToken() {
			@Override protected void onFail(int c, String t) { fail(c, t); }
		}.refill(token);
		assertEquals("fail -2", await()); // the old token is spent
	}

	@Test
	public void parametersAndRomVersionAreFetched() throws Exception {
		new AcquireParameter() {
			@Override protected void onSuccess(JSONObject o) { ok(o); }
		}.acquire(Collections.singletonList("baikuPassportV2"), "M1", "SN1");
		JSONObject params = await();
		assertTrue(params.getJSONObject("paramList").getJSONObject("baikuPassportV2").getString("loginUrl").startsWith("http"));
		new CheckROMVersion() {
			@Override protected void onSuccess(Map<String, Object> m) { ok(m); }
		}.checkVersion("M1", "2.0.9");
		Map<String, Object> rom = await();
		assertEquals("2.1.0", rom.get("version"));
		assertEquals(true, rom.get("needUpdate"));
	}

	@Test
	public void slaveAnswersWhenTheMasterIsDown() throws Exception {
		// The account is created before any host is refused, so sign-up itself is not affected.
		String token = account().get("userToken").getAsString();
		// While this property is set, the server refuses requests to the master domain. The try
		// block confines it to this one call.
		System.setProperty("stub.refuse", "bms1.example");
		try {
			new GetNowMeetings() {
				@Override protected void onSuccess(List<GetMeetingInfo> l) { ok(l); }
				@Override protected void onFail(int c, String t) { fail(c, t); }
			}.getNowMeetings(token);
			// The request still succeeds with an empty list, and afterwards ConstConfig holds
			// master and slave swapped.
			assertEquals(Collections.emptyList(), await());
			assertEquals("bms2.example:8080", ConstConfig.getMasterBmsWebDomain());
			assertEquals("bms1.example:8080", ConstConfig.getSlaveBmsWebDomain());
		} finally {
			// Cleared in finally, so a failed assertion does not leave the refusal in place for
			// later tests.
			System.clearProperty("stub.refuse");
		}
		// After the swap, the refused host is now the master, and clearing the slave leaves no
		// domain to fall back to.
		ConstConfig.setSlaveBmsWebDomain("");
		System.setProperty("stub.refuse", "bms2.example");
		try {
			new GetTimeNow() {
				@Override protected void onFail(int c, String t) { fail(c, t); }
			}.getTime();
			assertEquals("fail -1", await()); // no slave: the failure reaches the caller
		} finally {
			System.clearProperty("stub.refuse");
		}
	}
}
