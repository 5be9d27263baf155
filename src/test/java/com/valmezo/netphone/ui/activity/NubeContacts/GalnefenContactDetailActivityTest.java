package com.valmezo.netphone.ui.activity.NubeContacts;

import static com.valmezo.netphone.NpTest.loggedInUser;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.valmezo.netphone.ui.activity.OtherAccount;
import com.valmezo.shouyiwang.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Adding a found stranger as a friend: the sync it starts leaves the other account a request. */
@RunWith(RobolectricTestRunner.class)
public class GalnefenContactDetailActivityTest {

	@Test
	public void addsAStrangerAndTheRequestReachesThem() throws Exception {
		loggedInUser("pw1111");
		String me = OtherAccount.myNube();
		OtherAccount b = new OtherAccount();
		OtherAccount.startBizServices();

		GalnefenContactDetailActivity a = open(me);
		a.findViewById(R.id.galnefen_add_friend_btn).performClick();
		assertEquals(a.getString(R.string.contact_detail_add_myself_prompt), ShadowToast.getTextOfLatestToast());

		a = open(b.nube);
		a.findViewById(R.id.galnefen_add_friend_btn).performClick();
		String added = a.getString(R.string.contact_user_add_success);
		waitFor(() -> added.equals(ShadowToast.getTextOfLatestToast()));
		OtherAccount.waitForFriend(b.nube);
		JSONArray requests = waitFor(() -> {
			JSONArray r = b.download().getJSONArray("newFriends");
			return r.length() > 0 ? r : null;
		});
		assertEquals(me, requests.getJSONObject(0).getString("nubeNumber"));
	}

	/** The detail screen of a nube number, once the unified service has answered who it is. */
	private static GalnefenContactDetailActivity open(String nube) throws Exception {
		GalnefenContactDetailActivity a = Robolectric.buildActivity(GalnefenContactDetailActivity.class,
				new Intent().putExtra("nube_number", nube)).setup().get();
		TextView number = a.findViewById(R.id.galnefen_contact_nubenumber);
		waitFor(() -> number.getText().toString().contains(nube));
		Thread.sleep(850); // later than the app's double-click guard
		return a;
	}
}
