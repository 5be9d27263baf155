package com.valmezo.netphone.ui.activity;

import static com.valmezo.netphone.NpTest.loggedInUser;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valmezo.netphone.CallScreen;
import com.valmezo.netphone.bean.CallRecordBean;
import com.valmezo.shouyiwang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The dial pad, hosted by a plain FragmentActivity: a nube number keyed in is called on the app's call screen and then listed; the maintenance code opens its menu. */
@RunWith(RobolectricTestRunner.class)
public class DialpadFragmentTest {
	private static final int[] KEYS = { R.id.dialNum0, R.id.dialNum1, R.id.dialNum2, R.id.dialNum3, R.id.dialNum4,
			R.id.dialNum5, R.id.dialNum6, R.id.dialNum7, R.id.dialNum8, R.id.dialNum9 };

	@Test
	public void callsANumberKeyedIn() throws Exception {
		loggedInUser("pw1111");
		OtherAccount.callLoggedIn();
		OtherAccount b = new OtherAccount();
		DialpadFragment dial = dialPad();
		FragmentActivity host = dial.getActivity();

		key(host, "1234");
		dial.callAudio();
		assertEquals(host.getString(R.string.dialpad_input_error), ShadowToast.getTextOfLatestToast());
		dial.clearInput();

		key(host, b.nube);
		Thread.sleep(2100); // the call SDK refuses a call within 2 s of its last call (the login)
		dial.callAudio();
		CallScreen.connectsAndHangsUp(b.nube);
		dial.clearInput();
		ListView calls = host.findViewById(R.id.call_log_list);
		waitFor(() -> calls.getAdapter().getCount() == 1); // the call's record (the SDK's CDR)
		assertEquals(b.nube, ((CallRecordBean) calls.getAdapter().getItem(0)).getNubeNumber());
		assertEquals(View.INVISIBLE, host.findViewById(R.id.empty_calllog_tv).getVisibility());
		assertEquals(1, OtherAccount.count("t_notices", "receiver = ? and title = '去电通话记录'", b.nube));

		key(host, "*#8888#*"); // the maintenance code opens its menu instead of calling
		dial.callAudio();
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(host.getResources().getStringArray(R.array.miji_name).length, menu.getAdapter().getCount());
	}

	/** Deleting with the caret inside a number grouped 4-4 ("1234-5", caret after the 1) removes that digit. */
	@Test
	public void deletesADigitBeforeTheCaretInAGroupedNumber() throws Exception {
		loggedInUser("pw1111");
		DialpadFragment dial = dialPad();
		FragmentActivity host = dial.getActivity();
		EditText number = host.findViewById(R.id.call_phone_text);

		key(host, "12345");
		assertEquals("1234-5", number.getText().toString());
		number.setSelection(1); // the caret after the 1
		dial.deleteChar();
		assertEquals("2345", number.getText().toString());
		assertEquals(0, number.getSelectionStart());
	}

	/** The dial pad, hosted by a plain FragmentActivity, on a phone on Wi-Fi. */
	static DialpadFragment dialPad() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		DialpadFragment dial = new DialpadFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, dial).commit();
		waitFor(() -> host.findViewById(R.id.dial_pad));
		return dial;
	}

	static void key(FragmentActivity host, String number) {
		for (char c : number.toCharArray()) {
			host.findViewById(c == '*' ? R.id.dialx : c == '#' ? R.id.dialj : KEYS[c - '0']).performClick();
		}
	}
}
