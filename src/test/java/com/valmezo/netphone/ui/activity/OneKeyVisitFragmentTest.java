/*
 * Hosts OneKeyVisitFragment in a bare FragmentActivity after stubbing family numbers on the server
 * with stub, so its pager shows one page per number plus a scan page. scan answers the fragment's
 * CaptureActivity request with a result intent carrying a code. The first test checks scan
 * validation and the bind message left in the server's store. The second checks that a fresh login
 * saves the family numbers locally. The third tears the host down while a request for the numbers
 * is still running.
 */
package com.valmezo.netphone.ui.activity;

import static com.valmezo.netphone.DeviceStub.newDevice;
import static com.valmezo.netphone.DeviceStub.stub;
import static com.valmezo.netphone.NpTest.get;
import static com.valmezo.netphone.NpTest.loggedInUser;
import static com.valmezo.netphone.NpTest.login;
import static com.valmezo.netphone.NpTest.newPhone;
import static com.valmezo.netphone.NpTest.register;
import static com.valmezo.netphone.NpTest.startServer;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.commom.ThreadPoolManger;
import com.valmezo.netphone.dao.FamilyNumberDao;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.R;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/** One-key visit: the account's family numbers from message share, and a scanned TV asked to bind. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyVisitFragmentTest {

	@Test
	public void familyNumbersPageAndScanBindsATv() throws Exception {
		String phone = loggedInUser("abc123");
		// mum and dad become family numbers; tv stays unrelated, so scanning it is what produces a
		// bind request.
		String mum = newDevice(), dad = newDevice(), tv = newDevice();
		stub("addFamilyNumber", "phone", phone, "fnNubeNumber", mum, "nickName", "妈妈", "fnPhone", "13900000001");
		stub("addFamilyNumber", "phone", phone, "fnNubeNumber", dad, "nickName", "爸爸", "fnPhone", "13900000002");

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The commit is not run at once, so the pager is looked up through waitFor.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OneKeyVisitFragment()).commit();
		ViewPager pager = waitFor(() -> host.findViewById(R.id.pager));
		// The pager adapter may be null or short at first; polling waits until both stubbed
		// numbers have arrived.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3); // two numbers and the scan page
		assertEquals(View.GONE, host.findViewById(R.id.loading_layout).getVisibility());
		assertTrue(hasText(host, "妈妈"));

		pager.setCurrentItem(2);
		waitFor(() -> host.findViewById(R.id.Onkey_scan_btn));
		scan(host, "1234"); // not a TV number
		assertEquals("视讯号格式不正确，请重试", ShadowToast.getTextOfLatestToast());
		// dad is already a family number, so the toast starts with his number rather than
		// announcing a new link.
		scan(host, dad);
		assertEquals(dad + " 已设置为i回家账号", ShadowToast.getTextOfLatestToast());
		scan(host, tv);
		// Unlike the two toasts before it, this one is polled, because it only shows once the bind
		// request has gone out.
		waitFor(() -> ("已关联 " + tv + " 号码，等待对方验证").equals(ShadowToast.getTextOfLatestToast()));
		String me = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
		// /stub/store returns the stub server's state as JSON; netphone.message.inbox keyed by the
		// tv number lists messages waiting for it, and the first is the one just sent.
		JsonObject sent = JsonParser.parseString(get("/stub/store")).getAsJsonObject().getAsJsonObject("netphone")
				.getAsJsonObject("message").getAsJsonObject("inbox").getAsJsonArray(tv).get(0).getAsJsonObject();
		assertEquals(me, sent.get("sender").getAsString()); // the TV's request to bind
		assertEquals("onekeyvisit", sent.get("type").getAsString());
		// The body is itself a JSON string, parsed a second time; its mobileNumber must be the
		// logged-in user's phone.
		assertEquals(phone, JsonParser.parseString(sent.get("body").getAsString()).getAsJsonObject().get("mobileNumber").getAsString());
	}

	@Test
	public void loginSavesTheAccountsRelatingNumbers() throws Exception {
		// This test logs in on its own through register and login, so it starts the server instead
		// of using loggedInUser.
		startServer();
		String phone = newPhone(), mum = newDevice();
		register(phone, "abc123");
		// The family number is stubbed after register, so the account exists before login fetches
		// its numbers.
		stub("addFamilyNumber", "phone", phone, "fnNubeNumber", mum, "nickName", "妈妈", "fnPhone", "13900000001");
		login(phone, "abc123"); // the main screen's part of the login starts the one-key visit's first start
		// The flag defaults to "0"; the DAO is only checked after the flag turns "1".
		waitFor(() -> "1".equals(NetPhoneApplication.getPreference().getKeyValue(PrefType.ONEKEYVISIT_FIRST_LOGIN, "0")));
		assertTrue(new FamilyNumberDao(RuntimeEnvironment.getApplication()).existFamilyNumber(mum));
	}

	@Test
	public void leavingBeforeTheFamilyNumbersArriveKeepsTheAppUp() throws Exception {
		String phone = loggedInUser("abc123");
		String mum = newDevice();
		stub("addFamilyNumber", "phone", phone, "fnNubeNumber", mum, "nickName", "妈妈", "fnPhone", "13900000001");
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentManager fm = host.get().getSupportFragmentManager();
		OneKeyVisitFragment page = new OneKeyVisitFragment();
		fm.beginTransaction().add(android.R.id.content, page).commit();
		ViewPager pager = waitFor(() -> host.get().findViewById(R.id.pager));
		// Two pages here: the single stubbed number plus the scan page.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2); // the number and the scan page
		// Each transaction is executed at once, so the fragment goes through hide and then show
		// before the host is destroyed.
		fm.beginTransaction().hide(page).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().show(page).commit();
		fm.executePendingTransactions(); // shown again, the page asks for the numbers afresh
		host.pause().stop().destroy(); // and the user leaves before they come
		// The shared executor is cast to read its counters; no active task and an empty queue mean
		// the background request has ended.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolManger.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		waitFor(() -> true); // the answer reaches the page that has left
	}

	/** Taps the scan page's button; the scanner (no camera here) hands back the code. */
	private static void scan(FragmentActivity host, String code) throws Exception {
		// The scan button starts CaptureActivity for a result, which is taken from the shadow
		// instead of a camera.
		host.findViewById(R.id.Onkey_scan_btn).performClick();
		Intent scanner = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
		// receiveResult delivers RESULT_OK and the code under the extra key the fragment reads, as
		// the scanner would.
		shadowOf(host).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("INTENT_TAG_CODE_RESULT_DATA", code));
		waitFor(() -> true);
	}

	/**
	 * Searches every view under the window's decor for text containing this string, so it covers
	 * whichever pager page is built.
	 */
	private static boolean hasText(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}
}
