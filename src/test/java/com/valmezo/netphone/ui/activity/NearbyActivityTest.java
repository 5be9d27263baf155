package com.valmezo.netphone.ui.activity;

import static com.valmezo.netphone.NpTest.loggedInUser;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.lbs.helper.BDPoiHelper;
import com.baidu.location.BDLocation;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.chat.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** People nearby through the LBS stand-in: another user a kilometre away is listed and chatted with. */
@RunWith(RobolectricTestRunner.class)
public class NearbyActivityTest {

	@Test
	public void listsAUserNearbyAndOpensAChat() throws Exception {
		loggedInUser("pw1111");
		NearbyActivity noFix = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		assertEquals(View.VISIBLE, noFix.findViewById(R.id.location_fail_layout).getVisibility());

		OtherAccount b = new OtherAccount();
		// b's phone publishes its position as the app does (number as the Base64 POI key)
		BDPoiHelper.saveNubePoi(new BDLocation(BDLocation.TypeGpsLocation, 39.909, 116.397),
				Base64.encodeToString(b.nube.getBytes(), Base64.DEFAULT));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.900);
		here.setLongitude(116.397);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		NearbyActivity a = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		ListView list = a.findViewById(R.id.xListView);
		// the list holds its pull header and load-more footer besides the people
		View row = waitFor(() -> list.getAdapter().getCount() > 2 ? list.getAdapter().getView(1, null, list) : null);
		assertEquals(a.getString(R.string.nearby_distance), ((TextView) row.findViewById(R.id.msg_txt)).getText().toString());
		Thread.sleep(850); // later than the app's double-click guard
		row.findViewById(R.id.linearLay).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(b.nube, chat.getStringExtra("key_conversation_nubes"));
	}
}
