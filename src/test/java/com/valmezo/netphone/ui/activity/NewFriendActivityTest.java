package com.valmezo.netphone.ui.activity;

import static com.valmezo.netphone.NpTest.loggedInUser;
import static com.valmezo.netphone.NpTest.post;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Button;
import android.widget.ListView;

import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.wxapi.GalnefenShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A friend request from another account reaches the app's sync; accepting it makes both friends; deleting it leaves an invite. */
@RunWith(RobolectricTestRunner.class)
public class NewFriendActivityTest {

	@Test
	public void acceptsARequestFromAnotherAccount() throws Exception {
		OtherAccount b = requestFromAnotherAccount();
		assertTrue(b.download().getJSONArray("newFriends").length() == 0); // handed on once

		NewFriendActivity a = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		ListView list = a.findViewById(R.id.contact_listview);
		View row = waitFor(() -> list.getAdapter().getCount() > 1 ? list.getAdapter().getView(1, null, list) : null);
		Button accept = row.findViewById(R.id.accept_btn);
		assertEquals(a.getString(R.string.accept_friend_message), accept.getText().toString());
		accept.performClick();
		waitFor(() -> a.getString(R.string.contact_user_add_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, OtherAccount.count("t_newfriend", "nubeNumber = ? and status = 3", b.nube));
		OtherAccount.waitForFriend(b.nube);
		// the sync it starts uploads the new friend: the app's account now lists the other
		String myToken = NetPhoneApplication.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");
		waitFor(() -> post("/np/unified", "service", "downloadContactsData", "accessToken", myToken, "params",
				"{\"startLineNo\":1,\"maxNum\":100}").contains("\"nubeNumber\":\"" + b.nube + "\""));

		accept.performClick(); // the same request once more
		assertEquals(a.getString(R.string.newfriend_double_click), ShadowToast.getTextOfLatestToast());

		row.findViewById(R.id.item_del_btn).performClick(); // the request is deleted
		assertEquals(0, OtherAccount.count("t_newfriend", "nubeNumber = ?", b.nube));
		View none = waitFor(() -> list.getAdapter().getView(1, null, list).findViewById(R.id.invite_register_none));
		none.performClick(); // none left: invite friends instead
		assertEquals(GalnefenShareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRowDraggedPastHalfItsDeleteButtonStaysOpen() throws Exception {
		requestFromAnotherAccount();
		NewFriendActivity a = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		ListView list = a.findViewById(R.id.contact_listview);
		View row = waitFor(() -> list.getAdapter().getCount() > 1 ? list.getAdapter().getView(1, null, list) : null);
		row.measure(MeasureSpec.makeMeasureSpec(a.getResources().getDisplayMetrics().widthPixels, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		int actionW = row.findViewById(R.id.del_layout).getWidth();
		row.scrollTo(actionW * 3 / 4, 0); // dragged past half the delete button
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0)); // and let go
		list.getAdapter().getView(1, row, list); // the refresh binds the row again
		assertTrue(row.getScrollX() > actionW / 2);
	}

	/** Logged in; another account asks to be this one's friend, and the app's sync brings the request in. */
	private static OtherAccount requestFromAnotherAccount() throws Exception {
		loggedInUser("pw1111");
		OtherAccount b = new OtherAccount();
		b.upload("from-b-1", OtherAccount.myNube(), 0);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BizConstant.SYNC_START_ACTION));
		waitFor(() -> OtherAccount.count("t_newfriend", "nubeNumber = ? and status = 2", b.nube) == 1);
		return b;
	}
}
