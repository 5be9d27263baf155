package com.valmezo.netphone.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valmezo.biz.BizServices;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.ui.activity.ipcall.DetectX1Activity;
import com.valmezo.shouyiwang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

/** The small netphone screens: the Wi-Fi portal page, the X1 call's wait screen, the bottom picker. */
@RunWith(RobolectricTestRunner.class)
public class NpScreensTest {

	@Test
	public void portalPageShowsAndClosingEndsTheApp() {
		LoginWebViewAlertActivity a = Robolectric.buildActivity(LoginWebViewAlertActivity.class, new Intent()
				.putExtra(LoginWebViewAlertActivity.DATA_FROM_GUIDEPAGE, "<p>portal</p>")).setup().get();
		WebView web = a.findViewById(R.id.login_error_webview);
		assertEquals("<p>portal</p>", shadowOf(web).getLastLoadData().data);
		a.findViewById(R.id.right_btn).performClick();
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(BizServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(a.isFinishing());
	}

	@Test
	public void x1WaitScreenClosesOnTheCallsConnectOrDisconnect() {
		DetectX1Activity a = Robolectric.buildActivity(DetectX1Activity.class).setup().get();
		a.onBackPressed(); // ignored
		assertFalse(a.isFinishing());
		a.sendBroadcast(new Intent(DetectX1Activity.X1_FINISH_ACTION_DISCONNECT).putExtra(DetectX1Activity.X1_FINISH_REASON, 60004));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast(a.getString(R.string.x1_disconnected_errcode_60004)));
		assertTrue(a.isFinishing());
		boolean unrelated = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			unrelated |= BizConstant.DEVICE_UNRELATED_ACTION.equals(i.getAction());
		}
		assertTrue(unrelated);

		DetectX1Activity b = Robolectric.buildActivity(DetectX1Activity.class).setup().get();
		b.sendBroadcast(new Intent(DetectX1Activity.X1_FINISH_ACTION_CONNECT));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(b.isFinishing());
	}

	@Test
	public void pickerHandsTheChosenItemOnAndCloses() {
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (String name : new String[] { "市场一", "市场二" }) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			m.put("itemImage", RuntimeEnvironment.getApplication().getResources().getDrawable(R.drawable.empty_photo));
			m.put("itemName", name);
			items.add(m);
		}
		final int[] chosen = { -1 };
		TuijianPopActivity.setData(items);
		TuijianPopActivity.setClickListener((AdapterView.OnItemClickListener) (p, v, position, id) -> chosen[0] = position);
		TuijianPopActivity a = Robolectric.buildActivity(TuijianPopActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals(1, chosen[0]);
		assertTrue(a.isFinishing());
	}
}
