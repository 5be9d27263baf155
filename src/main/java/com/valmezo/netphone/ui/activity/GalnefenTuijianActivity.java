/*
 * Shows a screen with two rows: one opens the share activity in a show mode, the other sends the
 * user to an installed app market to rate this app. On a rating tap, getMarketNum scans the
 * installed applications for a fixed set of market package names and rebuilds the static
 * packetinfolist with each match's label, package, icon and, where getComponentName has one, a
 * detail-page component. With one match that market is opened straight away with a market details
 * URL for this app's package; with several, the labels and icons go to TuijianPopActivity with a
 * listener that opens the chosen entry by its list position. Each launch retries with only the
 * package set if the explicit component fails, then shows a toast.
 */
package com.valmezo.netphone.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valmezo.shouyiwang.base.BaseActivity;
import com.valmezo.shouyiwang.view.TitleBar;
import com.valmezo.shouyiwang.R;
import com.valmezo.shouyiwang.wxapi.GalnefenShareActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 推荐给好友及去应用市场评价
 * 
 */
public class GalnefenTuijianActivity extends BaseActivity {

	private RelativeLayout tuijian_layout, pingjia_layout;
	private PackageManager pm;
	/**
	 * Format template whose %s is filled with this app's own package name.
	 */
	String  MARKET_URL = "market://details?id=%s";
	private String directUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galnefen_tuijian_layout);
		initTitlebar();
		initWidget();
		directUrl = String.format(MARKET_URL, getPackageName());

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initTitlebar() {
		TitleBar titleBar = this.getTitleBar();
		titleBar.enableBack();
		titleBar.setTitle(this.getResources().getString(
				R.string.galnefen_setting_tuijian));
	}

	private void initWidget() {
		tuijian_layout = (RelativeLayout) this.findViewById(R.id.tuijian_layout);
		pingjia_layout = (RelativeLayout) this.findViewById(R.id.pingjia_layout);

		tuijian_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(GalnefenTuijianActivity.this,
						GalnefenShareActivity.class);
				i.putExtra("WXEntryActivity.showmode", true);
				startActivity(i);
			}
		});
		pingjia_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scan runs again on every tap, so the count and packetinfolist reflect the
				// markets installed right now, and the old list is replaced.
				int mMarketNum = getMarketNum();
				if (mMarketNum > 0) {
					if (mMarketNum == 1) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// For a matched package that getComponentName has no entry for,
							// mCompname is null; setComponent(null) leaves the intent to be
							// resolved from its action and data alone.
							intent.setComponent(packetinfolist.get(0).mCompname);
		    			    intent.setData(Uri.parse(directUrl));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("", "跳转失败");
							// If the explicit component cannot be started, a second intent names
							// only the market package and lets the system pick a matching activity
							// inside it; a toast is shown only if this also fails.
							try {
								Intent fallback = new Intent(Intent.ACTION_VIEW, Uri.parse(directUrl));
								fallback.setPackage(packetinfolist.get(0).packname);
								startActivity(fallback);
							} catch (Exception e2) {
								e2.printStackTrace();
								Toast.makeText(getApplicationContext(), "跳转失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						// Maps are added in the same order as packetinfolist, so the position
						// later reported by the pop-up list indexes the same market.
						ArrayList<HashMap<String, Object>> item = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < mMarketNum; i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("itemImage",
									packetinfolist.get(i).icon);
							map.put("itemName",
									packetinfolist.get(i).appname);
							item.add(map);
						}
						// The data and the click listener are handed over before
						// TuijianPopActivity is started.
						TuijianPopActivity.setData(item);
						TuijianPopActivity
								.setClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										Log.d("", "arg2 =" + arg2 + " arg3="
												+ arg3);
										try {
											Intent intent = new Intent(
													Intent.ACTION_VIEW);
											// arg2 is used as an index into the static list, so it
											// relies on packetinfolist not being rebuilt by
											// another scan between showing the list and the tap.
											intent.setComponent(packetinfolist
													.get(arg2).mCompname);
						    			    intent.setData(Uri.parse(directUrl));
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
											Log.e("", "跳转失败");
											try {
												Intent fallback = new Intent(Intent.ACTION_VIEW, Uri.parse(directUrl));
												fallback.setPackage(packetinfolist.get(arg2).packname);
												startActivity(fallback);
											} catch (Exception e2) {
												e2.printStackTrace();
												Toast.makeText(getApplicationContext(), "跳转失败",
														Toast.LENGTH_SHORT).show();
											}
										}
									}

								});
						Intent i = new Intent(GalnefenTuijianActivity.this,
								TuijianPopActivity.class);
						startActivity(i);
					}

				} else {
					// Reached when no installed package matched the fixed set.
					Toast.makeText(getApplicationContext(), "您尚未安装应用市场",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Holds one matched market: its display label, package name, icon, and the detail-page
	 * component, which stays null when none is known.
	 */
	public static class PacketInfo {
		public String appname;
		public String packname;
		public Drawable icon;
		public ComponentName mCompname;
	}

	/**
	 * Static and shared with the pop-up click listener; it is null until the first scan and is
	 * replaced by each call to getMarketNum.
	 */
	public static List<PacketInfo> packetinfolist = null;

	/**
	 * Returns the number of matched markets, and as a side effect refills packetinfolist and the
	 * pm field.
	 */
	private int getMarketNum() {
		pm = getPackageManager();
		List<ApplicationInfo> listAppcations = pm
				.getInstalledApplications(0);
		packetinfolist = new ArrayList<PacketInfo>();
		for (int i = 0; i < listAppcations.size(); i++) {
			String installPackageName = listAppcations.get(i).packageName;
			// Only exact package-name matches count; any other installed application is skipped,
			// and the first name in this set has no case in getComponentName.
			if ("com.juying.androidmarket".equals(installPackageName)
					|| "com.baidu.appsearch".equals(installPackageName)
					|| "com.mappn.gfan".equals(installPackageName)
					|| "com.mumayi.market.ui".equals(installPackageName)
					|| "com.qihoo.appstore".equals(installPackageName)
					|| "com.tencent.android.qqdownloader"
							.equals(installPackageName)
					|| "com.wandoujia.phoenix2".equals(installPackageName)
					|| "com.yingyonghui.market".equals(installPackageName)
					|| "com.nduoa.nmarket".equals(installPackageName)
					|| "com.sogou.androidtool".equals(installPackageName)
					|| "com.hiapk.marketpho".equals(installPackageName)) {
				PacketInfo pi = new PacketInfo();
				//获取应用程序的名称，不是包名，而是清单文件中的lable
				pi.appname = getPackageManager().getApplicationLabel(listAppcations.get(i)).toString();
				pi.packname = installPackageName;
				pi.icon = getPackageManager()
						.getApplicationIcon(listAppcations.get(i));

				ComponentName mComponentName = getComponentName(installPackageName);
				if ((mComponentName != null)
						&& (!mComponentName.equals(""))) {
					pi.mCompname = mComponentName;
				}

				// Every matched package is added, whether or not a component was found.
				packetinfolist.add(pi);
			}
		}
		Log.d("EvaculateAndRecommendateActivity", "安装的市场数目：" + packetinfolist.size());
		return packetinfolist.size();
	}



	// 根据应用市场的包名得到其详情页组件
	private ComponentName getComponentName(String packname) {
		// Falls through to null for any package without a case below, and callers then rely on the
		// package-only fallback or an implicit launch.
		ComponentName mCompName = null;
		if (packname.equals("com.qihoo.appstore")) {
			mCompName = new ComponentName("com.qihoo.appstore",
					"com.qihoo.appstore.activities.SearchDistributionActivity");
		} else if (packname.equals("com.nduoa.nmarket")) {
			mCompName = new ComponentName("com.nduoa.nmarket",
					"com.nduoa.nmarket.activity.NduoaMarketActivity");
		} else if (packname.equals("com.yingyonghui.market")) {
			mCompName = new ComponentName("com.yingyonghui.market",
					"com.yingyonghui.market.activity.appdetail.ActivityAppDetail");
		} else if (packname.equals("com.tencent.android.qqdownloader")) {
			mCompName = new ComponentName("com.tencent.android.qqdownloader",
					"com.tencent.pangu.link.LinkProxyActivity");
		} else if (packname.equals("com.wandoujia.phoenix2")) {
			mCompName = new ComponentName("com.wandoujia.phoenix2",
					"com.wandoujia.jupiter.activity.DetailActivity");
		} else if (packname.equals("com.hiapk.marketpho")) {
			mCompName = new ComponentName("com.hiapk.marketpho",
					"com.hiapk.marketpho.AppDetailFrame");
		} else if (packname.equals("com.mumayi.market.ui")) {
			mCompName = new ComponentName("com.mumayi.market.ui",
					"com.mumayi.market.ui.SplashActivity");
		} else if (packname.equals("com.baidu.appsearch")) {
			mCompName = new ComponentName("com.baidu.appsearch",
					"com.baidu.appsearch.UrlHandlerActivity");
		} else if (packname.equals("com.mappn.gfan")) {
			mCompName = new ComponentName("com.mappn.gfan",
					"com.mappn.gfan.ui.activity.ProductDetailActivity");
		} else if (packname.equals("com.sogou.androidtool")) {
			mCompName = new ComponentName("com.sogou.androidtool",
					"com.sogou.androidtool.details.AppDetailsActivity");
		}
		return mCompName;
	}

}
