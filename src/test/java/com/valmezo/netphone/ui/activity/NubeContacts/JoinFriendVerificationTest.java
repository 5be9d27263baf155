/*
 * Drives the invite screen twice through open, which builds it with a phone string under the
 * invite extra and taps its button. The first call has no usable mobile and expects the rejection
 * toast. The second has a mix of numbers that should collapse into one SMS intent, and the screen
 * should finish.
 */
package com.valmezo.netphone.ui.activity.NubeContacts;

import static com.valmezo.netphone.NpTest.loggedInUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valmezo.netphone.ui.activity.OtherAccount;
import com.valmezo.shouyiwang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The SMS invite: the valid numbers it is given, once each, with the user's own nube number. */
@RunWith(RobolectricTestRunner.class)
public class JoinFriendVerificationTest {

	@Test
	public void invitesTheValidNumbersBySms() throws Exception {
		loggedInUser("pw1111");
		String me = OtherAccount.myNube();
		// "12345" holds no valid mobile, so no SMS starts and only the toast is checked.
		JoinFriendVerification a = open("12345");
		assertEquals("没有合法的手机号，请选择合法的手机号码", ShadowToast.getTextOfLatestToast());

		// "138 0000-0001" and "13800000001" must end as one recipient once the spaces and dashes
		// go, and "123" must be dropped, giving the single "smsto:13800000001;" with its trailing
		// separator.
		a = open("138 0000-0001,13800000001,123");
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000001;", sms.getDataString());
		// The body must carry the user's own nube number, read from preferences before the screen
		// opens.
		assertTrue(sms.getStringExtra("sms_body").contains(me));
		assertTrue(a.isFinishing());
	}

	private static JoinFriendVerification open(String phones) throws Exception {
		JoinFriendVerification a = Robolectric.buildActivity(JoinFriendVerification.class,
				new Intent().putExtra("key_from_invite_friend", phones)).setup().get();
		Thread.sleep(850); // later than the app's double-click guard
		a.findViewById(R.id.button).performClick();
		return a;
	}
}
