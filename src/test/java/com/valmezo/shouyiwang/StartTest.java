/*
 * Checks the start flow end to end on the screens StartApp.launch lands on. On a fresh install it
 * reaches the guide pager, whose button starts the main screen, and the next launch lands on the
 * main screen directly. There the tab rows move the four-page pager, and the back key has to be
 * pressed twice to finish. A second test removes the active network and checks that the splash
 * screen neither moves on nor closes.
 */
package com.valmezo.shouyiwang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.valmezo.shouyiwang.activity.GalnefenSettingFragment;
import com.valmezo.shouyiwang.activity.GuidePageActivity;
import com.valmezo.shouyiwang.activity.MainFragmentActivity;
import com.valmezo.shouyiwang.activity.NetPhoneGuideActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import serverstandin.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void startServer() {
		AppServer.start(8080);
	}

	@Test
	public void firstRunShowsTheGuideThenTheMainScreenWhereTabsSwitchAndBackTwiceExits() {
		Activity guide = StartApp.launch();
		assertTrue(guide instanceof GuidePageActivity);
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.guide_btn).performClick();
		assertEquals(MainFragmentActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// A second launch in the same test lands on the main screen instead of the guide, so what
		// the first run stored carries over.
		Activity main = StartApp.launch();
		assertTrue(main instanceof MainFragmentActivity);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		main.findViewById(R.id.setting_layout).performClick();
		// The setting row selects page 3 and the contact row page 1; isCurrentFragment confirms
		// that the setting fragment is the one showing.
		assertEquals(3, pager.getCurrentItem());
		assertTrue(MainFragmentActivity.isCurrentFragment(GalnefenSettingFragment.class.getName()));
		main.findViewById(R.id.contact_layout).performClick();
		assertEquals(1, pager.getCurrentItem());

		// The first back press leaves the activity open; only the second one finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void splashWaitsWhileTheNetworkDialogShows() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection, so its network dialog shows
		// instead of the timed move on.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity splash = Robolectric.buildActivity(NetPhoneGuideActivity.class).setup().get();
		// Three virtual seconds pass, yet no activity is started and the splash stays open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNull(next);
		assertFalse(splash.isFinishing());
	}
}
