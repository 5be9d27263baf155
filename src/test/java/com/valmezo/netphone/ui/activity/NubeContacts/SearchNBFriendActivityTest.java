/*
 * Runs both search outcomes on one activity. A second account's nube number, typed and submitted
 * by search, fills the result list, and its first row opens the contact detail with that number. A
 * mobile with no account then shows the empty layout with an invite button that starts an SMS to
 * it. Visibility is polled through waitFor rather than asserted right after the click.
 */
package com.valmezo.netphone.ui.activity.NubeContacts;

import static com.valmezo.netphone.NpTest.loggedInUser;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valmezo.netphone.ui.activity.OtherAccount;
import com.valmezo.shouyiwang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Searching an account by nube number opens its details; an unknown mobile offers an SMS invite. */
@RunWith(RobolectricTestRunner.class)
public class SearchNBFriendActivityTest {

	@Test
	public void findsAnAccountAndOffersAnInviteForAnUnknownMobile() throws Exception {
		loggedInUser("pw1111");
		// OtherAccount registers a fresh phone and logs it in over HTTP, so b.nube is a number the
		// server knows.
		OtherAccount b = new OtherAccount();
		SearchNBFriendActivity a = Robolectric.buildActivity(SearchNBFriendActivity.class).setup().get();
		ListView list = a.findViewById(R.id.search_listview);
		search(a, b.nube);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		// getView with a null convertView builds row 0 afresh; its click handler is what starts
		// the detail activity.
		list.getAdapter().getView(0, null, list).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(GalnefenContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(b.nube, detail.getStringExtra("nube_number"));

		// No account is registered for this number in the test, so the search is expected to come
		// back empty.
		search(a, "13900000000");
		waitFor(() -> a.findViewById(R.id.contact_empty_lay).getVisibility() == View.VISIBLE);
		View invite = a.findViewById(R.id.invite_register);
		assertEquals(View.VISIBLE, invite.getVisibility());
		// The invite tap is also delayed past the double-click guard, like the taps in search.
		Thread.sleep(850);
		invite.performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		// Unlike the invite screen's intent, this data string has no trailing separator.
		assertEquals("smsto:13900000000", sms.getDataString());
	}

	private static void search(SearchNBFriendActivity a, String number) throws Exception {
		((EditText) a.findViewById(R.id.search_text)).setText(number);
		Thread.sleep(850); // later than the app's double-click guard
		a.findViewById(R.id.search_icon).performClick();
	}
}
