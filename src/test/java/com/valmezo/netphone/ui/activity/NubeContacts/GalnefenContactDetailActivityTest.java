package com.valmezo.netphone.ui.activity.NubeContacts;

import static com.valmezo.netphone.NpTest.loggedInUser;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmezo.netphone.CallScreen;
import com.valmezo.netphone.ui.activity.OtherAccount;
import com.valmezo.netphone.ui.activity.PopDialogActivity;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.chat.ChatActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** A contact's details: adding a stranger (the other account gets a request), then starring, chatting with and calling a friend. */
@RunWith(RobolectricTestRunner.class)
public class GalnefenContactDetailActivityTest {

	@Test
	public void addsAStrangerAndTheRequestReachesThem() throws Exception {
		loggedInUser("pw1111");
		String me = OtherAccount.myNube();
		OtherAccount b = new OtherAccount();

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

	@Test
	public void starsChatsWithAndCallsAFriend() throws Exception {
		loggedInUser("pw1111");
		OtherAccount.callLoggedIn();
		OtherAccount b = new OtherAccount();
		GalnefenContactDetailActivity a = open(b.nube);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)); // the phone is on Wi-Fi
		a.findViewById(R.id.galnefen_add_friend_btn).performClick();
		OtherAccount.waitForFriend(b.nube);
		a = open(b.nube); // now a friend's details

		a.findViewById(R.id.galnefen_contact_more).performClick();
		Intent more = shadowOf(a).getNextStartedActivity();
		PopDialogActivity menu = Robolectric.buildActivity(PopDialogActivity.class, more).setup().get();
		ViewGroup items = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
		items.getChildAt(1).performClick(); // 设为星标朋友
		assertEquals(1, OtherAccount.count("t_nubefriend", "nubeNumber = ? and userType = 1", b.nube));
		assertEquals(View.VISIBLE, a.findViewById(R.id.galnefen_star_tag).getVisibility());

		a.findViewById(R.id.galnefen_send_message_btn).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(b.nube, chat.getStringExtra("key_conversation_nubes"));

		Thread.sleep(2100); // the call SDK refuses a call within 2 s of its last call (the login)
		a.findViewById(R.id.galnefen_contact_nubenumber_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_second).performClick(); // 语音聊天
		CallScreen.connectsAndHangsUp(b.nube); // the friend answers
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
