/*
 * Caches public-account API results keyed by the pair of request url and params, through the
 * content resolver at NETPHONE_PUBLIC_NO_CACHE_URI. insertOrUpdateCache looks the pair up with
 * queryCache and then either inserts a row or rewrites the result of the existing rows, stamping
 * createTime with the current time each time. Rows can also be removed by their numeric id or by
 * the url and params pair.
 */
package com.valmezo.netphone.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valmezo.netphone.bean.PublicNOCacheBean;
import com.valmezo.netphone.constant.ProviderConstant;

/**
 * 公众号接口结果缓存表（t_publicno_cache）的操作：一条缓存由接口地址 url 和参数 params 确定
 */
public class PublicNOCacheDao {

	/**
	 * Shared selection for every lookup by the url and params pair; arguments are bound in that
	 * order.
	 */
	private static final String BY_URL_PARAMS = "url = ? and params = ?";

	private Context context;

	public PublicNOCacheDao(Context context) {
		this.context = context;
	}

	/** url、params 对应的最新一条缓存，没有时为 null */
	public PublicNOCacheBean queryCache(String url, String params) {
		PublicNOCacheBean bean = null;
		Cursor cursor = context.getContentResolver().query(ProviderConstant.NETPHONE_PUBLIC_NO_CACHE_URI, null,
				BY_URL_PARAMS, new String[] { url, params }, "id desc");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				bean = new PublicNOCacheBean();
				// Columns are looked up by name, so projection order doesn't matter; createTime is
				// not copied into the bean.
				bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
				bean.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				bean.setParams(cursor.getString(cursor.getColumnIndex("params")));
				bean.setResult(cursor.getString(cursor.getColumnIndex("result")));
			}
			cursor.close();
		}
		return bean;
	}

	public void insertCache(PublicNOCacheBean bean) {
		ContentValues values = new ContentValues();
		values.put("url", bean.getUrl());
		values.put("params", bean.getParams());
		values.put("result", bean.getResult());
		// createTime comes from the clock here, not from the bean.
		values.put("createTime", System.currentTimeMillis());
		context.getContentResolver().insert(ProviderConstant.NETPHONE_PUBLIC_NO_CACHE_URI, values);
	}

	/** 按 bean 的 url、params 更新缓存结果 */
	public void updateCache(PublicNOCacheBean bean) {
		ContentValues values = new ContentValues();
		values.put("result", bean.getResult());
		values.put("createTime", System.currentTimeMillis());
		// Every row with this pair gets the new result, not only the newest one.
		context.getContentResolver().update(ProviderConstant.NETPHONE_PUBLIC_NO_CACHE_URI, values, BY_URL_PARAMS,
				new String[] { bean.getUrl(), bean.getParams() });
	}

	/** 有 url、params 的缓存时更新它，否则新增 */
	public void insertOrUpdateCache(String url, String params, PublicNOCacheBean bean) {
		// The bean is changed in place: its url and params are overwritten with the arguments
		// before the lookup, so both insert and update key on them.
		bean.setUrl(url);
		bean.setParams(params);
		if (queryCache(url, params) == null) {
			insertCache(bean);
		} else {
			updateCache(bean);
		}
	}

	public void deleteCacheById(int id) {
		context.getContentResolver().delete(ProviderConstant.NETPHONE_PUBLIC_NO_CACHE_URI, "id = ?",
				new String[] { String.valueOf(id) });
	}

	/** 删除 url、params 的缓存 */
	public void deleteCacheById(String url, String params) {
		context.getContentResolver().delete(ProviderConstant.NETPHONE_PUBLIC_NO_CACHE_URI, BY_URL_PARAMS,
				new String[] { url, params });
	}
}
