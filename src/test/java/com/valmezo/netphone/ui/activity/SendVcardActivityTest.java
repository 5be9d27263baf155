/*
 * Runs SendVcardActivity in both modes over a PhoneBook with two account holders and one number
 * without an account. In join-friend mode the add button on b's row adds b; the test waits for the
 * local friend row and for b's download to show one new friend. In send-card mode c's row is
 * selected, and the next button opens SelectLinkManActivity, where the first friend is picked. The
 * card then reaches that friend's inbox and is checked for the nickname set on c's account. rowOf
 * finds rows by their phone text.
 */
package com.valmezo.netphone.ui.activity;

import static com.valmezo.netphone.NpTest.loggedInUser;
import static com.valmezo.netphone.NpTest.post;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valmezo.shouyiwang.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The phone's address book: people who have accounts are added as friends or sent on as cards. */
@RunWith(RobolectricTestRunner.class)
public class SendVcardActivityTest {

	@Test
	public void addsOneAccountHolderAndSendsAnotherAsACard() throws Exception {
		loggedInUser("pw1111");
		String me = OtherAccount.myNube();
		OtherAccount b = new OtherAccount(), c = new OtherAccount();
		// The nickname is set on c's account so the card sent later can be checked to carry it.
		post("/np/passport", "service", "setAccountAttr", "accessToken", c.token, "params", "{\"nickName\":\"张兽医\"}");
		PhoneBook.install("老王", b.phone, "老张", c.phone, "小李", "13911112222");
		SendVcardActivity a = open(SendVcardActivity.JOIN_FRIEND_ACTIVITY);
		ListView list = a.findViewById(R.id.lv_multi_select_linkman);
		// rowOf returns null until the list holds b's phone, so waitFor keeps polling and then
		// yields the row index.
		int row = waitFor(() -> rowOf(list, b.phone));
		// The row is rebuilt through getView; its accept button is the add action for account
		// holders.
		Button add = list.getAdapter().getView(row, null, list).findViewById(R.id.accept_btn);
		assertEquals(a.getString(R.string.add_friend), add.getText().toString());
		add.performClick();
		assertEquals(a.getString(R.string.contact_user_add_success), ShadowToast.getTextOfLatestToast());
		OtherAccount.waitForFriend(b.nube);
		waitFor(() -> b.download().getJSONArray("newFriends").length() == 1); // the sync took the request on

		a = open(SendVcardActivity.SEND_VCARD_ACIVITY);
		ListView cards = a.findViewById(R.id.lv_multi_select_linkman);
		int card = waitFor(() -> rowOf(cards, c.phone));
		Button next = a.findViewById(R.id.right_btn);
		// The number without an account gets no row in card mode, so rowOf returns null.
		assertNull(rowOf(cards, "13911112222")); // no account: not offered
		tap(cards, card);
		// Selecting one card enables the next button.
		assertTrue(next.isEnabled());
		Thread.sleep(850); // later than the app's double-click guard
		next.performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SelectLinkManActivity.class.getName(), pick.getComponent().getClassName());

		SelectLinkManActivity s = Robolectric.buildActivity(SelectLinkManActivity.class, pick).setup().get();
		ListView friends = (ListView) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
		// Clicks the picker's first row; the check on b's inbox below expects that friend to be b.
		friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
		// The picker reports RESULT_OK as its result code.
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		b.downloadsInTheApp(1); // the card of the one not yet a friend, to the friend
		// Matches notices sent by this user, of type '4', flagged as news, whose body contains c's
		// phone.
		String received = "sender = ? and type = '4' and isNews = 1 and body like ?";
		waitFor(() -> OtherAccount.count("t_notices", received, me, "%" + c.phone + "%") == 1);
		String sent = OtherAccount.value("t_notices", "body", received, me, "%" + c.phone + "%");
		// The body's text field is itself a JSON string; parsing it again gives the nickname
		// carried by the card.
		assertEquals("张兽医", new JSONObject(new JSONObject(sent).getString("text")).getString("nickname")); // the account's name
	}

	private static SendVcardActivity open(String mode) {
		return Robolectric.buildActivity(SendVcardActivity.class,
				new Intent().putExtra(SendVcardActivity.ACTIVITY_FLAG, mode)).setup().get();
	}

	/**
	 * Passes the row as both position and id, matching what the list's own click handler receives.
	 */
	private static void tap(ListView list, int row) {
		View v = list.getAdapter().getView(row, null, list);
		list.performItemClick(v, row, row);
	}

	/** The row of this number, or null. */
	private static Integer rowOf(ListView list, String number) {
		// Each row is built afresh with getView and its txt_phone text compared exactly; the first
		// match wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (number.equals(((TextView) row.findViewById(R.id.txt_phone)).getText().toString())) {
				return i;
			}
		}
		return null;
	}
}
