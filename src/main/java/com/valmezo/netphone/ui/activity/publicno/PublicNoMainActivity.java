/*
 * Shows one public number's menu. The id and title come from the launching Intent, and the menu
 * fragment is added at once. Categories are then filled in twice: first from the local cache,
 * keyed by request URL plus id, then from the getpreviewcontents reply, which is also written back
 * into that cache. When a cache entry exists, the request runs without a toast or wait dialog, so
 * the cached menu stays on screen until the reply replaces it.
 */
package com.valmezo.netphone.ui.activity.publicno;

import android.os.Bundle;

import com.valmezo.netphone.bean.PublicNOCacheBean;
import com.valmezo.netphone.bean.PublicNoCategory;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.dao.PublicNOCacheDao;
import com.valmezo.netphone.preference.DaoPreference;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.activity.BaseFragmentActivitySYW;
import com.valmezo.shouyiwang.utils.LogUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * 公众号主页：标题为公众号名字，内容为它的栏目菜单（MainMenuFragment）。栏目（带预览内容）先取本地
 * 缓存，再由 getpreviewcontents 接口更新并写回缓存（公众号内视频搜索也读这份缓存）。
 */
public class PublicNoMainActivity extends BaseFragmentActivitySYW {

	private int publicNoId;
	private MainMenuFragment menuFragment;
	private PublicNOCacheDao cacheDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_no_main_layout);
		// A missing extra gives id 0, which is still used both as the cache key and as the request
		// argument.
		publicNoId = getIntent().getIntExtra("publicNoId", 0);
		getTitleBar().enableBack();
		getTitleBar().setTitle(getIntent().getStringExtra("publicNoName"));
		menuFragment = new MainMenuFragment();
		menuFragment.setPublicNoId(publicNoId);
		getSupportFragmentManager().beginTransaction().add(R.id.public_no_menu_container, menuFragment).commit();
		cacheDao = new PublicNOCacheDao(this);
		final String url = UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_V_CHANNEL_URL, "getpreviewcontents");
		final PublicNOCacheBean cache = cacheDao.queryCache(url, publicNoId + "");
		if (cache != null) {
			showMenu(cache.getResult());
		}
		EpgInterfaceManager epg = new EpgInterfaceManager(this, new EpgInterfaceManager.EpgInterfaceListener() {
			@Override
			public void onResult(String _interfaceName, boolean isSuccess, String result) {
				if (isSuccess) {
					try {
						// If the reply has no "result" array, optJSONArray returns null and
						// toString throws. The catch logs it, and both the menu and the cache stay
						// as they were.
						String categories = new JSONObject(result).optJSONArray("result").toString();
						showMenu(categories);
						PublicNOCacheBean bean = new PublicNOCacheBean();
						bean.setResult(categories);
						cacheDao.insertOrUpdateCache(url, publicNoId + "", bean);
					} catch (Exception e) {
						LogUtil.e("解析栏目出错", e);
					}
				}
			}
		});
		epg.getPreviewContents(publicNoId);
		// Both switches are set before run. The first visit, with no cache, shows loading feedback
		// and error toasts; later visits do not.
		epg.setShowToast(cache == null);
		epg.setShowWaitDailog(cache == null, getString(R.string.loading_data));
		epg.run();
	}

	@SuppressWarnings("unchecked")
	private void showMenu(String categories) {
		menuFragment.setMenuList((List<PublicNoCategory>) DataParseHelper.parseCachePreviewContent(categories).get("content"));
	}
}
