/*
 * Exercises the V channel screens against a server that serves fixed accounts, catalogs and
 * contents. Each test that needs an account starts with user(). Each next screen is built from the
 * intent the previous one started, popped by next, so the test follows the path the app would
 * take. Lists and grids load in the background and are polled with waitFor, and rows counts only
 * data rows. Some tests also read the local stores: PublicNOCacheDao, PublicNOHistoryDao and
 * SearchHistoryDao.
 */
package com.valmezo.netphone.ui.activity.publicno;

import static com.valmezo.netphone.NpTest.loggedInUser;
import static com.valmezo.netphone.NpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmezo.netphone.CallScreen;
import com.valmezo.netphone.NpTest;
import com.valmezo.netphone.bean.PublicNoContent;
import com.valmezo.netphone.component.TabPageIndicator;
import com.valmezo.netphone.component.pulltorefresh.LoadMoreListView;
import com.valmezo.netphone.component.pulltorefresh.TotiPotentGridView;
import com.valmezo.netphone.component.pulltorefresh.TotiPotentListView;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.dao.PublicNOCacheDao;
import com.valmezo.netphone.dao.PublicNOHistoryDao;
import com.valmezo.netphone.dao.SearchHistoryDao;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.OtherAccount;
import com.valmezo.netphone.ui.activity.EmbedWebViewActivity;
import com.valmezo.shouyiwang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The V channel (public accounts) against the EPG stand-in's vchannel.json: find and subscribe, the
 * subscribed list, the account home with its catalogs and contents, the player with its comments,
 * share and history, and the video search; each with a harmless mistake its code checks.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicNoTest {

	@Test
	public void findsSubscribesListsAndUnsubscribes() throws Exception {
		user();
		PublicNoListActivity list = Robolectric.buildActivity(PublicNoListActivity.class).setup().get();
		View listNoData = list.findViewById(R.id.no_data_view);
		String listUrl = UrlConstant.getCommUrl(PrefType.KEY_V_CHANNEL_URL, "getsubscribepublicno");
		// The empty subscribed list counts as loaded once its response is cached under the request
		// URL; only then is the no-data view checked.
		waitFor(() -> new PublicNOCacheDao(list).queryCache(listUrl, "") != null);
		assertEquals(View.VISIBLE, listNoData.getVisibility());
		list.findViewById(R.id.right_btn).performClick();
		assertEquals(SeekPublicNoActivity.class.getName(), next(list).getComponent().getClassName());

		SeekPublicNoActivity seek = Robolectric.buildActivity(SeekPublicNoActivity.class).setup().get();
		LoadMoreListView recommended = ((TotiPotentListView) seek.findViewById(R.id.loaddataview)).getLoadMoreListView();
		// Without a search, the seek screen loads two recommended accounts.
		waitFor(() -> rows(recommended) == 2);
		LoadMoreListView found = ((TotiPotentListView) seek.findViewById(R.id.loaddataview_search)).getLoadMoreListView();
		// A keyword that matches no account shows the no-data view instead of rows.
		search(seek, "没有这个频道");
		waitFor(() -> seek.findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE);
		search(seek, "家禽");
		waitFor(() -> rows(found) == 1);
		found.performItemClick(null, 1, 1); // after the list's header
		Intent toDetail = next(seek);
		// The single match is account 2, and its id is passed on in PUBLIC_DETAIL_NO.
		assertEquals(2, toDetail.getIntExtra(PublicMpDetailActivity.PUBLIC_DETAIL_NO, 0));

		PublicMpDetailActivity detail = Robolectric.buildActivity(PublicMpDetailActivity.class, toDetail).setup().get();
		Button attent = detail.findViewById(R.id.mp_attent_btn);
		waitFor(() -> "家禽健康".equals(text(detail, R.id.mp_user_name))); // the account's details loaded
		assertEquals("关注", attent.getText().toString());
		// Subscribing finishes the detail screen and starts the account home for the same id.
		attent.performClick();
		waitFor(detail::isFinishing);
		Intent home = next(detail);
		assertEquals(PublicNoMainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(2, home.getIntExtra("publicNoId", 0));
		// the list hears the subscription and loads it
		LoadMoreListView subscribed = ((TotiPotentListView) list.findViewById(R.id.loaddataview)).getLoadMoreListView();
		// list was built before the subscription and is still alive, so this row shows it reloads
		// on its own.
		waitFor(() -> rows(subscribed) == 1);
		assertEquals(View.GONE, listNoData.getVisibility());

		// A second detail screen for the now-subscribed account shows the enter label. The right
		// button opens a popup, taken from the application shadow's latest PopupWindow; its cancel
		// button plus the confirm dialog unsubscribes, and the list turns empty again.
		PublicMpDetailActivity again = Robolectric.buildActivity(PublicMpDetailActivity.class, toDetail).setup().get();
		Button attent2 = again.findViewById(R.id.mp_attent_btn);
		waitFor(() -> "进入V频道".contentEquals(attent2.getText()));
		again.findViewById(R.id.right_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.canclebtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> "关注".contentEquals(attent2.getText()));
		waitFor(() -> listNoData.getVisibility() == View.VISIBLE);
	}

	@Test
	public void accountWithoutCustomerServiceSaysSo() throws Exception {
		user();
		PublicMpDetailActivity detail = Robolectric.buildActivity(PublicMpDetailActivity.class,
				new Intent().putExtra(PublicMpDetailActivity.PUBLIC_DETAIL_NO, 3)).setup().get();
		waitFor(() -> "牛羊养殖".equals(text(detail, R.id.mp_user_name)));
		// The call view is driven with a raw ACTION_UP touch event, not performClick; account 3
		// has no service number, so a toast appears and no call is made.
		detail.findViewById(R.id.call_video).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("暂未设置客服号", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callsTheAccountsCustomerService() throws Exception {
		user();
		// A call login and a connected Wi-Fi network are both set up before the call is placed.
		OtherAccount.callLoggedIn();
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)); // the phone is on Wi-Fi
		PublicMpDetailActivity detail = Robolectric.buildActivity(PublicMpDetailActivity.class,
				new Intent().putExtra(PublicMpDetailActivity.PUBLIC_DETAIL_NO, 1)).setup().get();
		// The account's service number is shown once its details load, and it is the number the
		// call goes to.
		waitFor(() -> "80040001".equals(text(detail, R.id.vedio_ly_set)));
		Thread.sleep(2100); // the call SDK refuses a call within 2 s of its last call (the login)
		detail.findViewById(R.id.call_video).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		CallScreen.connectsAndHangsUp("80040001"); // 呼叫客服
	}

	@Test
	public void accountHomeOpensCatalogsContentsAndAVideo() throws Exception {
		user();
		PublicNoMainActivity main = home(1);
		ListView menu = main.findViewById(R.id.menu_lv);
		assertEquals("养猪课堂", text(main, R.id.title_txt));
		assertEquals("饲养管理", ((com.valmezo.netphone.bean.PublicNoCategory) menu.getAdapter().getItem(0)).getName());
		menu.performItemClick(null, 0, 0);
		Intent toCatalog = next(main);
		// Account 1's first catalog has id 11, passed in PUBLIC_CALALOG_ID.
		assertEquals(11, toCatalog.getIntExtra(PublicClassifyPalyActivity.PUBLIC_CALALOG_ID, 0));

		PublicClassifyPalyActivity catalog = Robolectric.buildActivity(PublicClassifyPalyActivity.class, toCatalog).setup().get();
		TabPageIndicator tabs = catalog.findViewById(R.id.indicatorsecond);
		// Tabs load in the background: three are expected, and page 0 holds three contents while
		// page 1 holds two.
		waitFor(() -> tabs.getLayoutParam().getChildCount() == 3);
		assertEquals("仔猪", ((TextView) tabs.getLayoutParam().getChildAt(1)).getText().toString());
		GridView all = grid(catalog, 0);
		waitFor(() -> all.getAdapter().getCount() == 3);
		tabs.getLayoutParam().getChildAt(1).performClick();
		GridView piglets = grid(catalog, 1);
		waitFor(() -> piglets.getAdapter().getCount() == 2);
		// The item's click_view, not a grid item click, starts the player for content 101.
		piglets.getAdapter().getView(0, null, piglets).findViewById(R.id.click_view).performClick();
		Intent toVideo = next(catalog);
		assertEquals(GalnefenVideoViewActivity.class.getName(), toVideo.getComponent().getClassName());
		assertEquals(101, toVideo.getIntExtra(GalnefenVideoViewActivity.KEY_CONTENT_ID, 0));

		// offline, the account home shows the catalogs it cached
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PublicNoMainActivity offline = Robolectric.buildActivity(PublicNoMainActivity.class,
				new Intent().putExtra("publicNoId", 1).putExtra("publicNoName", "养猪课堂")).setup().get();
		waitFor(() -> ((ListView) offline.findViewById(R.id.menu_lv)).getCount() == 2);
	}

	@Test
	public void playsAVideoWithCommentsShareAndHistory() throws Exception {
		user();
		String media = UrlConstant.getCommUrl(PrefType.KEY_V_CHANNEL_URL) + "/media/c101-1.mp4";
		// ShadowMediaPlayer can prepare this URL only once it is registered; the info gives it a
		// 60000 ms length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(media)),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		GalnefenVideoViewActivity v = Robolectric.buildActivity(GalnefenVideoViewActivity.class,
				new Intent().putExtra("contentid", 101).putExtra("publicno", 1)).setup().get();
		waitFor(() -> "仔猪断奶管理".equals(text(v, R.id.video_name_text)));
		assertEquals(2, ((GridView) v.findViewById(R.id.video_title_gridview)).getAdapter().getCount());
		GalnefenVideoView video = v.findViewById(R.id.videoview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(video).getFakeSurfaceHolder();
		// Robolectric creates no real surface, so the callbacks are called by hand; iterating a
		// copy keeps a callback that changes the list from breaking the loop.
		for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
			cb.surfaceCreated(holder);
		}
		// the first tap on play picks the first episode
		v.findViewById(R.id.galnefen_video_view_center_play_btn).performClick();
		// Moves the main looper on by 1100 ms so playback steps posted with a delay can run.
		ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
		waitFor(video::isPlaying);
		// Playing adds one history entry, stored under the account id as the string "1".
		List<PublicNoContent> seen = new PublicNOHistoryDao(v).queryAllHistorybyId("1");
		assertEquals(1, seen.size());
		assertEquals(101, seen.get(0).getId());

		v.findViewById(R.id.comment_layout).performClick();
		String comments = UrlConstant.getCommUrl(PrefType.KEY_V_CHANNEL_CMT_FRAG_URL) + "?contentid=101&";
		// The comments web view loads a URL that starts with the comments address plus
		// contentid=101.
		waitFor(() -> String.valueOf(shadowOf((android.webkit.WebView) v.findViewById(R.id.public_webview))
				.getLastLoadedUrl()).startsWith(comments));

		// sharing before WeChat is installed says so; then the link goes to WeChat
		v.findViewById(R.id.share_to_wx).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.wx_friend_view).performClick();
		// With the package not installed, the share dialog shows a toast and starts no intent.
		assertEquals(v.getString(R.string.add_friend_install_weixin_client), ShadowToast.getTextOfLatestToast());
		// Installing a PackageInfo with that package name is enough for the check to pass; the
		// second share uses the circle option and starts an intent bound to that package.
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(v.getPackageManager()).installPackage(wx);
		v.findViewById(R.id.share_to_wx).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.wx_circle_view).performClick();
		Intent shared = next(v);
		assertEquals("com.tencent.mm", shared.getPackage());
		// The shared text is the share URL that EpgInterfaceManager builds from the account id and
		// the content id.
		assertEquals(EpgInterfaceManager.getShareUrl("1", "101"), shared.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("仔猪断奶管理", shared.getStringExtra("title"));

		PublicScanHistroyActivity history = Robolectric.buildActivity(PublicScanHistroyActivity.class,
				new Intent().putExtra(PublicScanHistroyActivity.PUBLIC_SCANHISTROY_PUBLICNOID, 1)).setup().get();
		// The history screen holds the single entry added by playback; the right button plus
		// confirm clears both the view and the store.
		assertEquals(1, ((GridView) history.findViewById(R.id.attachment_gridview)).getAdapter().getCount());
		history.findViewById(R.id.right_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		assertEquals(View.VISIBLE, history.findViewById(R.id.empty_history_tv).getVisibility());
		assertTrue(new PublicNOHistoryDao(v).queryAllHistorybyId("1").isEmpty());
		history.findViewById(R.id.right_btn).performClick();
		// A second press with nothing left to clear only shows a toast.
		assertEquals("暂无记录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void expiredContentSaysSoAndCloses() throws Exception {
		user();
		GalnefenVideoViewActivity v = Robolectric.buildActivity(GalnefenVideoViewActivity.class,
				new Intent().putExtra("contentid", 105).putExtra("publicno", 1)).setup().get();
		// Content 105 is served as expired. The lambda returns null until a showing dialog has
		// that message, so waitFor keeps polling, and confirming the dialog finishes the player.
		Dialog expired = waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.tv_message) != null
					&& "该内容已过期".contentEquals(((TextView) d.findViewById(R.id.tv_message)).getText()) ? d : null;
		});
		expired.findViewById(R.id.btn_confirm).performClick();
		assertTrue(v.isFinishing());
	}

	@Test
	public void searchesVideosAndKeepsTheKeywords() throws Exception {
		user();
		// The search screen's featured grid (2 items) and second grid (5 items) come from the
		// catalogs this home cached.
		home(1); // the account home caches its catalogs with their preview contents
		SearchVideoListActivity s = Robolectric.buildActivity(SearchVideoListActivity.class,
				new Intent().putExtra("publicNoId", 1)).setup().get();
		GridView featured = s.findViewById(R.id.more_l1).findViewById(R.id.gridview);
		waitFor(() -> featured.getAdapter() != null && featured.getAdapter().getCount() == 2);
		assertEquals(5, ((GridView) s.findViewById(R.id.more_l2).findViewById(R.id.gridview)).getAdapter().getCount());

		EditText editor = s.findViewById(R.id.search_edit);
		s.findViewById(R.id.search_btn).performClick();
		// Searching with an empty box is refused with a toast.
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		editor.setText("仔猪");
		s.findViewById(R.id.search_btn).performClick();
		LoadMoreListView results = ((TotiPotentListView) s.findViewById(R.id.search_result_list)).getLoadMoreListView();
		waitFor(() -> rows(results) == 2);
		results.performItemClick(null, 2, 2); // the second row, after the list's header
		// The clicked result is content 102, and the keyword is saved as the newest search history
		// entry.
		assertEquals(102, next(s).getIntExtra(GalnefenVideoViewActivity.KEY_CONTENT_ID, 0));
		assertEquals("仔猪", new SearchHistoryDao(s).queryMPSearchHisKeysAtCount(10, 1).get(0).getKeyStr());

		// Focusing the emptied box shows the history list; with one saved keyword it has two rows,
		// and clicking the second clears the list and the store.
		editor.requestFocus();
		editor.setText("");
		ListView keys = s.findViewById(R.id.search_history_list);
		assertEquals(View.VISIBLE, s.findViewById(R.id.layout_search_history).getVisibility());
		assertEquals(2, keys.getAdapter().getCount());
		keys.performItemClick(null, 1, 1);
		assertEquals(0, keys.getAdapter().getCount());
		assertTrue(new SearchHistoryDao(s).queryMPSearchHisKeysAtCount(10, 1).isEmpty());
	}

	@Test
	public void jumpsToTheVChannelAndOpensWebPages() throws Exception {
		// A plain Activity is enough as host here, and no login is needed.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// An id that is not a number opens the list; a numeric id opens that account's home.
		UIHelper.jumpToVChannel(host, "12a");
		assertEquals(PublicNoListActivity.class.getName(), next(host).getComponent().getClassName());
		UIHelper.jumpToVChannel(host, "2");
		assertEquals(2, next(host).getIntExtra("publicNoId", 0));

		// An empty URL only shows a toast; a real URL opens EmbedWebViewActivity, which loads it
		// and shows the given title.
		UIHelper.gotoWebViewActivity(host, "", "养猪课堂");
		assertEquals("暂未设置链接", ShadowToast.getTextOfLatestToast());
		String url = NpTest.SERVER + "/np/vchannel/share?contentid=101";
		UIHelper.gotoWebViewActivity(host, url, "养猪课堂");
		EmbedWebViewActivity web = Robolectric.buildActivity(EmbedWebViewActivity.class, next(host)).setup().get();
		assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.embed_webview)).getLastLoadedUrl());
		assertEquals("养猪课堂", text(web, R.id.title_txt));
	}

	/** A logged-in user with the addresses; the screens its login opened are not counted. */
	private static void user() throws Exception {
		loggedInUser("abc123");
		// Each call pops one started intent, so the loop empties the queue and later next() calls
		// see only intents these screens start.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// drop
		}
		Thread.sleep(800); // the screens ignore a click within 800 ms of the last (CommonUtil.isFastDoubleClick)
	}

	private static PublicNoMainActivity home(int publicNoId) throws Exception {
		PublicNoMainActivity main = Robolectric.buildActivity(PublicNoMainActivity.class,
				new Intent().putExtra("publicNoId", publicNoId).putExtra("publicNoName", "养猪课堂")).setup().get();
		ListView menu = main.findViewById(R.id.menu_lv);
		// The home counts as ready once its adapter holds the two catalogs of account 1.
		waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 2);
		return main;
	}

	private static GridView grid(PublicClassifyPalyActivity a, int page) throws Exception {
		int pager = R.id.pager;
		return waitFor(() -> {
			// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; the
			// lambda returns null until that fragment and its view exist.
			android.support.v4.app.Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + page);
			return f == null || f.getView() == null ? null
					: ((TotiPotentGridView) f.getView().findViewById(R.id.classify_gridview)).getGridView();
		});
	}

	private static void search(Activity seek, String key) {
		((EditText) seek.findViewById(R.id.search_text)).setText(key);
		seek.findViewById(R.id.search_icon).performClick();
	}

	private static int rows(ListView list) {
		// With no adapter yet the count is 0; otherwise header and footer views are taken off, so
		// one data row under a header counts as 1.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a) {
		// Pops the latest started intent and fails if there is none, so each call uses up one
		// intent.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		return i;
	}
}
