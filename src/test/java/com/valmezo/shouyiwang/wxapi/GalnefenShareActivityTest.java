/*
 * Exercises the add-friends screen with the shared NpTest helpers: loggedInUser logs in, waitFor
 * polls the given lambda, and get reads from the server. Searches go through search, which pauses
 * before tapping. Device binding goes through scan, which runs CaptureActivity with a prepared
 * code and feeds its result back to the screen. The tests check the toasts for bad input, the
 * intent each invite starts, the new-friend count and the device row stored after a valid scan.
 */
package com.valmezo.shouyiwang.wxapi;

import static com.valmezo.netphone.NpTest.get;
import static com.valmezo.netphone.NpTest.loggedInUser;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.ui.activity.NearbyActivity;
import com.valmezo.netphone.ui.activity.NubeContacts.GalnefenContactDetailActivity;
import com.valmezo.netphone.ui.activity.OtherAccount;
import com.valmezo.netphone.ui.activity.SendVcardActivity;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.activity.MainFragmentActivity;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The add-friends screen: search by number, the new-friend count, and each way to invite. */
@RunWith(RobolectricTestRunner.class)
public class GalnefenShareActivityTest {

	@Test
	public void searchesANumberAndShowsTheNewFriendCount() throws Exception {
		loggedInUser("pw1111");
		// A second account, whose phone and call number the search and the new-friend row use.
		OtherAccount b = new OtherAccount();
		GalnefenShareActivity a = Robolectric.buildActivity(GalnefenShareActivity.class).setup().get();
		search(a, OtherAccount.myNube());
		assertEquals(a.getString(R.string.add_friend_not_search_own_nubenumber), ShadowToast.getTextOfLatestToast());
		search(a, b.phone);
		// A search by the other account's phone must open the contact detail screen with that
		// account's call number as nube_number.
		Intent detail = waitFor(() -> shadowOf(a).getNextStartedActivity());
		assertEquals(GalnefenContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(b.nube, detail.getStringExtra("nube_number"));

		// The row goes straight into the new-friend provider with no tap, so the screen must pick
		// up provider changes itself and show a count of 1.
		ContentValues request = new ContentValues();
		request.put("id", "r1");
		request.put("nubeNumber", b.nube);
		request.put("number", b.phone);
		request.put("status", 2);
		request.put("isNews", 1);
		a.getContentResolver().insert(ProviderConstant.NETPHONE_NEWFRIEND_URI, request);
		TextView count = a.findViewById(R.id.count_txt);
		waitFor(() -> "1".equals(count.getText().toString()));
	}

	@Test
	public void invitesByWeChatSmsContactsAndNearby() throws Exception {
		loggedInUser("pw1111");
		String me = OtherAccount.myNube();
		GalnefenShareActivity a = Robolectric.buildActivity(GalnefenShareActivity.class).setup().get();
		ShadowActivity sa = shadowOf(a);
		// Before the package is installed the invite only shows a toast. After installPackage the
		// same tap starts a share aimed at that package, and its text holds the user's own number.
		a.findViewById(R.id.invite_for_weixin).performClick();
		assertEquals(a.getString(R.string.add_friend_install_weixin_client), ShadowToast.getTextOfLatestToast());
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(a.getPackageManager()).installPackage(wx);
		a.findViewById(R.id.invite_for_weixin).performClick();
		Intent share = sa.getNextStartedActivity();
		assertEquals("com.tencent.mm", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(me));

		// With no SIM the SMS invite shows a toast. With a ready SIM it starts ACTION_SENDTO, and
		// sms_body carries the user's number.
		shadowOf(a.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		a.findViewById(R.id.invite_for_msg).performClick();
		assertEquals(a.getString(R.string.add_friend_cheak_sim), ShadowToast.getTextOfLatestToast());
		shadowOf(a.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
		a.findViewById(R.id.invite_for_msg).performClick();
		Intent sms = sa.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains(me));

		// Each remaining invite only starts its own screen. The last one is checked by a
		// class-name string.
		a.findViewById(R.id.invite_for_contact).performClick();
		assertEquals(SendVcardActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.invite_for_nearby).performClick();
		assertEquals(NearbyActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.invite_for_public).performClick();
		assertEquals("com.valmezo.netphone.ui.activity.publicno.SeekPublicNoActivity",
				sa.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bindsATvDeviceByQrScan() throws Exception {
		loggedInUser("pw1111");
		// callLoggedIn runs before the scans. The message the bind sends is read later through the
		// device poll.
		OtherAccount.callLoggedIn();
		// A code with a letter in it is refused with the format-error toast.
		scan("1234567a");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.add_friend_nubenumber_format_error),
				ShadowToast.getTextOfLatestToast());
		GalnefenShareActivity a = scan("12345678");
		// The eight-digit code must leave exactly one t_device row for that number with status 1.
		assertEquals(1, OtherAccount.count("t_device", "nubeNum = ? and status = 1", "12345678"));
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Polls the events for that number until one contains the SM3HK: prefix, then returns
		// them.
		String sent = waitFor(() -> {
			String events = get("/device/poll?videoNum=12345678");
			return events.contains("SM3HK:") ? events : null;
		});
		// The scanned key k1 sits in JSON escaped inside a string, hence the escaped quotes.
		assertTrue(sent.contains("\\\"key\\\":\\\"k1\\\""));
	}

	/** One-key visit: the scanner (its stand-in) is shown a TV's code: its number and key. */
	private static GalnefenShareActivity scan(String tvNumber) throws Exception {
		GalnefenShareActivity a = Robolectric.buildActivity(GalnefenShareActivity.class).setup().get();
		a.findViewById(R.id.invite_for_onekey).performClick();
		// The one-key tap starts the scanner for a result. The test builds CaptureActivity itself
		// from that intent, plus the extras a real scan would have produced.
		ShadowActivity.IntentForResult scanner = shadowOf(a).getNextStartedActivityForResult();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent(scanner.intent)
				.putExtra(CaptureActivity.CAPTURESTYLE, "connect_device")
				.putExtra("INTENT_TAG_CODE_RESULT_DATA", tvNumber)
				.putExtra("INTENT_TAG_CODE_RESULT_KEYCODE_DATA", "k1")
				.putExtra("INTENT_TAG_CODE_RESULT_DEVICE_TYPE", "x1")).setup().get();
		// The scanner's result code and intent go back to the share screen as onActivityResult
		// would deliver them.
		shadowOf(a).receiveResult(scanner.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		return a;
	}

	private static void search(GalnefenShareActivity a, String number) throws Exception {
		((EditText) a.findViewById(R.id.search_text)).setText(number);
		Thread.sleep(850); // later than the app's double-click guard
		a.findViewById(R.id.search_icon).performClick();
	}
}
