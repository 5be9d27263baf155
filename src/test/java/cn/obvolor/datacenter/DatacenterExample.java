/*
 * Walks through one session against the local server that NpTest starts. It registers and confirms
 * an account, authorizes it, creates a meeting, lists meetings, edits the meeting, lists again and
 * fetches the invitation text, printing each answer. Each asynchronous call hands its result to
 * DatacenterTest.ok or fail, and await blocks until that result arrives, so the calls run strictly
 * one after another. Nothing is asserted except await's own check that an answer came.
 */
package cn.obvolor.datacenter;

import static cn.obvolor.datacenter.DatacenterTest.await;
import static cn.obvolor.datacenter.DatacenterTest.fail;
import static cn.obvolor.datacenter.DatacenterTest.ok;

import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.enterprisecenter.data.Users;
import cn.obvolor.datacenter.meetingmanage.CreateMeeting;
import cn.obvolor.datacenter.meetingmanage.EditMeeting;
import cn.obvolor.datacenter.meetingmanage.GetMeetingInvitationSMS;
import cn.obvolor.datacenter.meetingmanage.GetMeetings;
import cn.obvolor.datacenter.meetingmanage.data.MeetingInfo;
import cn.obvolor.datacenter.meetingmanage.data.ResponseEmpty;
import cn.obvolor.datacenter.usercenter.Authorize;
import cn.obvolor.datacenter.usercenter.RegisterAccount;

import com.valmezo.netphone.NpTest;
import com.valmezo.shouyiwang.utils.MD5;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example of the cn.obvolor.datacenter library against the data centre stand-in:
 * register, authorize, create a meeting, list, edit, invitation text, printing what comes back.
 * mvn -B test -Dtest=DatacenterExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class DatacenterExample {
	@Test
	public void run() throws Exception {
		NpTest.startServer();
		// These URLs and domains must be set before the first request, because the library reads
		// them from ConstConfig.
		ConstConfig.setUserCenterUrl("http://nps.example:8080/np/passport/auth");
		ConstConfig.setMasterBmsWebDomain("bms1.example:8080");
		ConstConfig.setSlaveBmsWebDomain("bms2.example:8080");

		// The number is "8" followed by the phone from its fifth character on; "abcd1234567" would
		// give "81234567". The password is hashed once with MD5 and that same hash is used for
		// both registration and authorization.
		String phone = NpTest.newPhone(), nube = "8" + phone.substring(4), password = MD5.computeOnce("abc123");
		new RegisterAccount() {
			@Override protected void onSuccess(ResponseEmpty e) { ok(e); }
			@Override protected void onFail(int c, String t) { fail(c, t); }
		}.registerAccount("mobile", phone, password, nube, "IMEI-EXAMPLE", "example");
		// await returns whatever ok stored: "ok" when the success value was null, or "fail <code>"
		// when onFail ran.
		print("registerAccount " + phone + " as " + nube, await());
		DatacenterTest.activate(phone); // the sign-up is confirmed with the code of the SMS

		// authorizeSync returns the Users directly, so no await is needed.
		Users me = new Authorize() {}.authorizeSync(phone, password, "IMEI-EXAMPLE", "example");
		print("authorize", "status " + me.status + ", nube number " + me.nubeNumber + ", token " + me.accessToken);

		new CreateMeeting() {
			@Override protected void onSuccess(MeetingInfo i) { ok(i); }
			@Override protected void onFail(int c, String t) { fail(c, t); }
		}.createMeeting(CreateMeeting.MEETING_APP_JIHY, "Herd health", Collections.<String>emptyList(), me.accessToken,
				CreateMeeting.MEETINGTYPE_INSTANT, "");
		// If creation failed, await returns a "fail" string, and the assignment throws
		// ClassCastException.
		MeetingInfo meeting = await();
		print("createMeeting", "meeting " + meeting.meetingId + ", administrator " + meeting.adminPhoneId);
		// The meeting id comes back as a string, but the edit and invitation calls take an int. A
		// non-numeric id throws NumberFormatException here.
		int id = Integer.parseInt(meeting.meetingId);

		// Listing once before and once after the edit shows in the output what the edit changed.
		print("getMeetings", meetings(me.accessToken));
		new EditMeeting() {
			@Override protected void onSuccess(ResponseEmpty e) { ok(e); }
			@Override protected void onFail(int c, String t) { fail(c, t); }
		}.editMeeting(me.accessToken, id, "13800000009");
		print("editMeeting (contact 13800000009)", await());
		print("getMeetings", meetings(me.accessToken));

		new GetMeetingInvitationSMS() {
			@Override protected void onSuccess(String s) { ok(s); }
			@Override protected void onFail(int c, String t) { fail(c, t); }
		}.getMeetingInvitationSMS(id, me.nubeNumber, "Li");
		print("getMeetingInvitationSMS", await());
	}

	/**
	 * Returns the map handed to onSuccess, or the "fail <code>" string.
	 */
	private static Object meetings(String token) throws Exception {
		new GetMeetings() {
			@Override protected void onSuccess(Map<String, Object> m) { ok(m); }
			@Override protected void onFail(int c, String t) { fail(c, t); }
		}.getMeetings(token, "");
		return await();
	}

	/**
	 * The "[example]" prefix makes these lines easy to find among the test runner's output.
	 */
	private static void print(String call, Object answer) {
		System.out.println("[example] " + call + " -> " + answer);
	}
}
