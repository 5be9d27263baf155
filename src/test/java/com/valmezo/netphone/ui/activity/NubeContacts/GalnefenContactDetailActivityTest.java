/*
 * Exercises the contact detail screen with a second account from OtherAccount. open() builds the
 * screen for a nube number and returns once the number is shown and the double-click guard has
 * passed. Adding is refused for one's own number; for a stranger it creates a request that the
 * other account downloads. After waitForFriend, the screen is reopened to show the friend view.
 * From there the tests star the friend through PopDialogActivity, start a chat, place a voice
 * call, and send a picture and a card that the friend's app downloads. A friend listed in the
 * address book with an empty name is shown with the passport nickname.
 */
package com.valmezo.netphone.ui.activity.NubeContacts;

import static com.valmezo.netphone.NpTest.loggedInUser;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valmezo.netphone.CallScreen;
import com.valmezo.netphone.NpTest;
import com.valmezo.netphone.ui.activity.OtherAccount;
import com.valmezo.netphone.ui.activity.PhoneBook;
import com.valmezo.netphone.ui.activity.PopDialogActivity;
import com.valmezo.netphone.ui.activity.SelectLinkManActivity;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.chat.ChatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A contact's details: adding a stranger (the other account gets a request), then starring, chatting with, calling and sending to a friend. */
@RunWith(RobolectricTestRunner.class)
public class GalnefenContactDetailActivityTest {

	@Test
	public void addsAStrangerAndTheRequestReachesThem() throws Exception {
		loggedInUser("pw1111");
		String me = OtherAccount.myNube();
		OtherAccount b = new OtherAccount();

		GalnefenContactDetailActivity a = open(me);
		a.findViewById(R.id.galnefen_add_friend_btn).performClick();
		// Adding one's own number only shows a toast; no request is made.
		assertEquals(a.getString(R.string.contact_detail_add_myself_prompt), ShadowToast.getTextOfLatestToast());

		a = open(b.nube);
		a.findViewById(R.id.galnefen_add_friend_btn).performClick();
		String added = a.getString(R.string.contact_user_add_success);
		// Adding is asynchronous, so this waits until the latest toast is the success text.
		waitFor(() -> added.equals(ShadowToast.getTextOfLatestToast()));
		OtherAccount.waitForFriend(b.nube);
		// Polls the other account's download until its newFriends array has an entry, and returns
		// that array.
		JSONArray requests = waitFor(() -> {
			JSONArray r = b.download().getJSONArray("newFriends");
			return r.length() > 0 ? r : null;
		});
		// The request's sender number must be this account's.
		assertEquals(me, requests.getJSONObject(0).getString("nubeNumber"));
	}

	@Test
	public void starsChatsWithAndCallsAFriend() throws Exception {
		loggedInUser("pw1111");
		// The call side is logged in first, so that the call at the end can connect.
		OtherAccount.callLoggedIn();
		OtherAccount b = new OtherAccount();
		GalnefenContactDetailActivity a = open(b.nube);
		onWifi(a); // the phone is on Wi-Fi
		a.findViewById(R.id.galnefen_add_friend_btn).performClick();
		OtherAccount.waitForFriend(b.nube);
		// The open screen was built for a stranger, so a new instance is needed to show the friend
		// view.
		a = open(b.nube); // now a friend's details

		a.findViewById(R.id.galnefen_contact_more).performClick();
		Intent more = shadowOf(a).getNextStartedActivity();
		// The more button only records its intent, so the menu screen is built from that same
		// intent.
		PopDialogActivity menu = Robolectric.buildActivity(PopDialogActivity.class, more).setup().get();
		ViewGroup items = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
		items.getChildAt(1).performClick(); // 设为星标朋友
		// Starring sets userType 1 in t_nubefriend, and the open detail screen shows its star tag
		// without being reopened.
		assertEquals(1, OtherAccount.count("t_nubefriend", "nubeNumber = ? and userType = 1", b.nube));
		assertEquals(View.VISIBLE, a.findViewById(R.id.galnefen_star_tag).getVisibility());

		a.findViewById(R.id.galnefen_send_message_btn).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(b.nube, chat.getStringExtra("key_conversation_nubes"));

		Thread.sleep(2100); // the call SDK refuses a call within 2 s of its last call (the login)
		a.findViewById(R.id.galnefen_contact_nubenumber_layout).performClick();
		// btn_second of the call choice dialog is the voice call.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_second).performClick(); // 语音聊天
		CallScreen.connectsAndHangsUp(b.nube); // the friend answers
	}

	/** A picture from the gallery and a card sent to a friend: the friend's app downloads both and fetches the picture. */
	@Test
	public void sendsAPictureAndACardThatTheFriendDownloads() throws Exception {
		loggedInUser("pw1111");
		String me = OtherAccount.myNube();
		OtherAccount b = new OtherAccount();
		GalnefenContactDetailActivity a = open(b.nube);
		onWifi(a);
		a.findViewById(R.id.galnefen_add_friend_btn).performClick();
		OtherAccount.waitForFriend(b.nube);
		a = open(b.nube);

		a.findViewById(R.id.galnefen_send_pic_btn).performClick();
		// btn_second of the picture dialog is the gallery.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_second).performClick(); // 从相册选择
		File photo = new File(a.getCacheDir(), "photo.png");
		Files.write(photo.toPath(), NpTest.PNG);
		// The pending gallery request is answered with the file's Uri.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo))); // the gallery's pick
		Thread.sleep(850); // later than the app's double-click guard
		a.findViewById(R.id.galnefen_send_vcard_btn).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// The card button's request is used to build the contact picker.
		SelectLinkManActivity s = Robolectric.buildActivity(SelectLinkManActivity.class, pick).setup().get();
		ListView friends = (ListView) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
		// Position 0 in the picker is the friend's own card.
		friends.performItemClick(null, 0, 0); // the friend's own card
		// The picker's result intent is delivered to the detail screen as the answer to the card
		// request.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		// A confirm dialog appears after the card is chosen; its button is awaited and then
		// pressed.
		waitFor(() -> ShadowDialog.getLatestDialog().<View>findViewById(R.id.btn_confirm)).performClick();

		// Two items are expected, the picture and the card.
		b.downloadsInTheApp(2);
		// A notice of type 1 from this account with status 2 holds JSON whose filePath points at
		// the fetched picture.
		String body = waitFor(() -> OtherAccount.value("t_notices", "body", "sender = ? and type = '1' and status = 2", me));
		assertArrayEquals(NpTest.PNG, Files.readAllBytes(new File(new JSONObject(body).getString("filePath")).toPath()));
		// The card notice (type 4) must carry the friend's own number, since that card was chosen.
		assertEquals(1, OtherAccount.count("t_notices", "sender = ? and type = '4' and isNews = 1 and body like ?", me,
				"%" + b.nube + "%"));
	}

	/** A friend whose mobile is in the phone's address book under an empty name: the details show the friend. */
	@Test
	public void showsAFriendListedWithoutANameInTheAddressBook() throws Exception {
		loggedInUser("pw1111");
		OtherAccount b = new OtherAccount();
		// The other account's passport nickname is set first; the screen must show it in place of
		// the address book's empty name.
		NpTest.post("/np/passport", "service", "setAccountAttr", "accessToken", b.token, "params", "{\"nickName\":\"老王\"}");
		// The address book gets one entry with an empty name and the friend's mobile.
		PhoneBook.install("", b.phone);
		GalnefenContactDetailActivity a = open(b.nube);
		a.findViewById(R.id.galnefen_add_friend_btn).performClick();
		OtherAccount.waitForFriend(b.nube);

		a = open(b.nube); // now a friend's details
		assertEquals(View.VISIBLE, a.findViewById(R.id.galnefen_contact_friend_layout).getVisibility());
		assertEquals("老王", ((TextView) a.findViewById(R.id.galnefen_contact_note_name)).getText().toString());
		assertEquals(b.phone, ((TextView) a.findViewById(R.id.galnefen_contact_mobilenumber)).getText().toString());
	}

	private static void onWifi(Context c) {
		// Makes the active network a connected Wi-Fi network for the shadow connectivity manager.
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The detail screen of a nube number, once the unified service has answered who it is. */
	public static GalnefenContactDetailActivity open(String nube) throws Exception {
		GalnefenContactDetailActivity a = Robolectric.buildActivity(GalnefenContactDetailActivity.class,
				new Intent().putExtra("nube_number", nube)).setup().get();
		TextView number = a.findViewById(R.id.galnefen_contact_nubenumber);
		// The number appears only after the unified service has answered, so this polls until the
		// text contains it.
		waitFor(() -> number.getText().toString().contains(nube));
		Thread.sleep(850); // later than the app's double-click guard
		return a;
	}
}
