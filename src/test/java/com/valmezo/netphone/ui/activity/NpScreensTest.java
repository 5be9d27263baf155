/*
 * Covers three small screens without a logged-in user. The portal page loads the HTML passed in
 * its intent; closing it stops BizServices, starts the home screen and finishes. The X1 wait
 * screen ignores back and finishes on either of its two finish broadcasts; a disconnect also shows
 * a toast for its reason and broadcasts DEVICE_UNRELATED_ACTION. The recommend screen opens the
 * share screen in show mode. Its rating entry toasts while no market is installed; once two market
 * packages are installed, it opens a picker whose choice starts a market details view of this app
 * in that package.
 */
package com.valmezo.netphone.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;

import com.valmezo.biz.BizServices;
import com.valmezo.netphone.constant.BizConstant;
import com.valmezo.netphone.ui.activity.ipcall.DetectX1Activity;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.wxapi.GalnefenShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The small netphone screens: the Wi-Fi portal page, the X1 call's wait screen, recommend and rate (with the market picker). */
@RunWith(RobolectricTestRunner.class)
public class NpScreensTest {

	@Test
	public void portalPageShowsAndClosingEndsTheApp() {
		LoginWebViewAlertActivity a = Robolectric.buildActivity(LoginWebViewAlertActivity.class, new Intent()
				.putExtra(LoginWebViewAlertActivity.DATA_FROM_GUIDEPAGE, "<p>portal</p>")).setup().get();
		WebView web = a.findViewById(R.id.login_error_webview);
		// The shadow WebView records the data last passed to loadData, which must be the extra
		// unchanged.
		assertEquals("<p>portal</p>", shadowOf(web).getLastLoadData().data);
		a.findViewById(R.id.right_btn).performClick();
		Application app = RuntimeEnvironment.getApplication();
		// The close button's first visible effect is stopping the BizServices service.
		assertEquals(BizServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(a.isFinishing());
	}

	@Test
	public void x1WaitScreenClosesOnTheCallsConnectOrDisconnect() {
		DetectX1Activity a = Robolectric.buildActivity(DetectX1Activity.class).setup().get();
		a.onBackPressed(); // ignored
		assertFalse(a.isFinishing());
		// The receiver runs on the main looper, so the looper is idled before the toast and the
		// finish are checked.
		a.sendBroadcast(new Intent(DetectX1Activity.X1_FINISH_ACTION_DISCONNECT).putExtra(DetectX1Activity.X1_FINISH_REASON, 60004));
		shadowOf(Looper.getMainLooper()).idle();
		// The reason code picks the toast string that carries the same number.
		assertTrue(ShadowToast.showedToast(a.getString(R.string.x1_disconnected_errcode_60004)));
		assertTrue(a.isFinishing());
		boolean unrelated = false;
		// Every broadcast the app has sent is scanned; only one needs the unrelated-device action.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			unrelated |= BizConstant.DEVICE_UNRELATED_ACTION.equals(i.getAction());
		}
		assertTrue(unrelated);

		// A fresh instance checks the connect path on its own.
		DetectX1Activity b = Robolectric.buildActivity(DetectX1Activity.class).setup().get();
		b.sendBroadcast(new Intent(DetectX1Activity.X1_FINISH_ACTION_CONNECT));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(b.isFinishing());
	}

	@Test
	public void recommendOpensTheShareScreenAndRatingTheChosenMarket() {
		GalnefenTuijianActivity a = Robolectric.buildActivity(GalnefenTuijianActivity.class).setup().get();
		a.findViewById(R.id.tuijian_layout).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(GalnefenShareActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getBooleanExtra("WXEntryActivity.showmode", false));

		a.findViewById(R.id.pingjia_layout).performClick();
		// No market package is installed yet, so rating shows only a toast.
		assertEquals("您尚未安装应用市场", ShadowToast.getTextOfLatestToast());

		// Each package gets an ApplicationInfo with a label so the package manager can list it as
		// a market.
		for (String market : new String[] { "com.baidu.appsearch", "com.qihoo.appstore" }) {
			PackageInfo p = new PackageInfo();
			p.packageName = market;
			p.applicationInfo = new ApplicationInfo();
			p.applicationInfo.packageName = market;
			p.applicationInfo.nonLocalizedLabel = market;
			shadowOf(a.getPackageManager()).installPackage(p);
		}
		a.findViewById(R.id.pingjia_layout).performClick();
		assertEquals(TuijianPopActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		TuijianPopActivity picker = Robolectric.buildActivity(TuijianPopActivity.class).setup().get();
		GridView grid = picker.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		// The static packetinfolist, which the picker also shows, has no fixed order, so the
		// wanted package's index is looked up in it.
		int qihoo = GalnefenTuijianActivity.packetinfolist.get(0).packname.equals("com.qihoo.appstore") ? 0 : 1;
		grid.performItemClick(grid.getAdapter().getView(qihoo, null, grid), qihoo, qihoo);
		assertTrue(picker.isFinishing());
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals("com.qihoo.appstore", view.getComponent().getPackageName());
		// The details URI names this app's own package.
		assertEquals("market://details?id=" + a.getPackageName(), view.getDataString());
	}
}
