/*
 * Checks that makeNormalCall refuses the logged-in user's own number and a number of the wrong
 * length, each with its own toast, before any call is placed.
 */
package com.valmezo.shouyiwang.communication.galnefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.valmezo.shouyiwang.NetPhoneApplication;
import com.valmezo.shouyiwang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** makeNormalCall's number checks, before any call is placed. */
@RunWith(RobolectricTestRunner.class)
public class OutCallUtilTest {

	@Test
	public void theUsersOwnNumberAndANumberOfTheWrongLengthAreRefused() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		NetPhoneApplication.setNubeNum("50000099"); // the logged-in user's call number
		assertFalse(call(a, "50000099"));
		assertEquals(a.getString(R.string.call_util_toast_not_self), ShadowToast.getTextOfLatestToast());
		// Seven digits, one short of the eight-digit own number, gets the number-not-exist toast.
		assertFalse(call(a, "5000009"));
		assertEquals(a.getString(R.string.call_util_toast_number_noexist), ShadowToast.getTextOfLatestToast());
	}

	private static boolean call(Activity a, String number) throws InterruptedException {
		Thread.sleep(3100); // past makeNormalCall's 3 s double-click guard
		// Only the return value and the latest toast are checked. The other arguments are just the
		// ones the call needs.
		return OutCallUtil.makeNormalCall(a, number, 1, "赵明", "4", "vet4", "");
	}
}
