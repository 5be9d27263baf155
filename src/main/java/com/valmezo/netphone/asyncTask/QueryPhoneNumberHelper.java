/*
 * Both public lookups go through query, with the key and value columns swapped. query reads the
 * cache first and, on a miss, either calls queryRemote on the current thread or starts a thread
 * for it. queryRemote writes what it finds through addPhoneAndNubeToCache, so the next lookup of
 * either number hits the cache.
 */
package com.valmezo.netphone.asyncTask;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valmezo.common.xutils.http.HttpUtils;
import com.valmezo.common.xutils.http.SyncResult;
import com.valmezo.common.xutils.http.client.HttpRequest.HttpMethod;
import com.valmezo.netphone.NetPhoneApplication;
import com.valmezo.netphone.column.NumberCacheTable;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.constant.UrlConstant;
import com.valmezo.netphone.preference.DaoPreference.PrefType;
import com.valmezo.netphone.ui.activity.GetInterfaceParams;
import com.valmezo.netphone.ui.activity.SearchAccoutResult;
import com.valmezo.shouyiwang.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视讯号与手机号的互查：先查本地号码缓存表 t_numbercache，没有时向统一服务查询帐号（SearchAccount），查到的对应关系存入缓存。
 * sync 为 true 时在调用线程里查询并返回结果；为 false 时只返回缓存中的结果，缓存中没有时在后台查询，经 lister 回报（在主线程）。
 */
public class QueryPhoneNumberHelper {

	public interface QueryNumberLister {
		void onStarted();

		/**
		 * succ is true whenever the remote query did not fail, even when data is an empty string.
		 */
		void onFinished(boolean succ, String data);
	}

	/**
	 * 视讯号对应的手机号
	 */
	public static String getPhoneNumberByNubeNumer(String nubeNumber, boolean sync, QueryNumberLister lister) {
		return query(nubeNumber, NumberCacheTable.NUMBERCACHE_COLUMN_NEBU, NumberCacheTable.NUMBERCACHE_COLUMN_PHONE,
				sync, lister);
	}

	/**
	 * 手机号对应的视讯号
	 */
	public static String getNebuNumberByPhone(String phone, boolean sync, QueryNumberLister lister) {
		return query(phone, NumberCacheTable.NUMBERCACHE_COLUMN_PHONE, NumberCacheTable.NUMBERCACHE_COLUMN_NEBU,
				sync, lister);
	}

	/**
	 * 把手机号与视讯号的对应存入缓存，替换两者原有的对应；任一为空时不存
	 */
	public static void addPhoneAndNubeToCache(String phone, String nubeNumber) {
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(nubeNumber)) {
			return;
		}
		ContentResolver resolver = NetPhoneApplication.getContext().getContentResolver();
		// Deleting rows that match either number first leaves the new pair as the only row holding
		// phone in the phone column or nubeNumber in the nube column.
		resolver.delete(ProviderConstant.NETPHONE_NUMBERCACHE_URI, NumberCacheTable.NUMBERCACHE_COLUMN_PHONE
				+ "=? OR " + NumberCacheTable.NUMBERCACHE_COLUMN_NEBU + "=?", new String[] { phone, nubeNumber });
		ContentValues values = new ContentValues();
		values.put(NumberCacheTable.NUMBERCACHE_COLUMN_PHONE, phone);
		values.put(NumberCacheTable.NUMBERCACHE_COLUMN_NEBU, nubeNumber);
		resolver.insert(ProviderConstant.NETPHONE_NUMBERCACHE_URI, values);
	}

	private static String query(final String number, String keyColumn, final String valueColumn, boolean sync,
			final QueryNumberLister lister) {
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		String cached = queryCache(number, keyColumn, valueColumn);
		// An empty cached value counts as a miss. With sync true the HTTP request runs on the
		// calling thread, so such calls don't belong on the main thread.
		if (!TextUtils.isEmpty(cached) || sync) {
			return TextUtils.isEmpty(cached) ? queryRemote(number, valueColumn) : cached;
		}
		// onStarted runs on the caller's thread before the worker starts, and the method then
		// returns null at once.
		if (lister != null) {
			lister.onStarted();
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String found = queryRemote(number, valueColumn);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (lister != null) {
							// Runs on the main thread through the Handler; with a null lister the
							// fetched pair only lands in the cache.
							lister.onFinished(found != null, found);
						}
					}
				});
			}
		}).start();
		return null;
	}

	private static String queryCache(String number, String keyColumn, String valueColumn) {
		Cursor cursor = NetPhoneApplication.getContext().getContentResolver().query(
				ProviderConstant.NETPHONE_NUMBERCACHE_URI, new String[] { valueColumn }, keyColumn + "=?",
				new String[] { number }, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first matching row is read.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 向统一服务查询帐号；查到时存入缓存并返回所求的号码（帐号没有手机号时为空串），查询失败返回 null
	 */
	private static String queryRemote(String number, String valueColumn) {
		try {
			SyncResult result = new HttpUtils().sendSync(HttpMethod.POST,
					UrlConstant.getCommUrl(PrefType.KEY_BAIKU_UNIFIEDSERVICET_URL),
					GetInterfaceParams.getSearchAccountParams(number));
			if (!result.isOK()) {
				LogUtil.d("查询帐号失败:" + result.getResult());
				return null;
			}
			JSONObject resp = new JSONObject(SearchAccoutResult.removeDoublet(result.getResult()));
			if (!"0".equals(resp.optString("status"))) {
				return null;
			}
			// The response field holds JSON as a string and is parsed a second time; a missing
			// field throws and ends in null.
			JSONArray users = new JSONObject(resp.getString("response")).optJSONArray("users");
			if (users == null || users.length() == 0) {
				return null;
			}
			// Only the first user is used. When that user has no mobile, nothing is cached, and a
			// phone lookup returns "" instead of null.
			JSONObject user = users.getJSONObject(0);
			String phone = user.optString("mobile");
			String nubeNumber = user.optString("nubeNumber");
			addPhoneAndNubeToCache(phone, nubeNumber);
			// valueColumn decides the return: the phone column gives the phone, any other column
			// gives the video number.
			return NumberCacheTable.NUMBERCACHE_COLUMN_PHONE.equals(valueColumn) ? phone : nubeNumber;
		} catch (Exception e) {
			LogUtil.e("查询帐号异常", e);
			return null;
		}
	}
}
