/*
 * Keeps search keywords per public account through the content resolver at
 * NETPHONE_SEARCH_HIS_URI. Saving a keyword refreshes the time of an existing row for the same key
 * and account, or inserts one when none matched, so while only this method writes, each pair has
 * one row. Reads return the newest keywords up to a limit, and rows are deleted by id or by
 * account.
 */
package com.valmezo.netphone.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valmezo.netphone.bean.SearchHisKey;
import com.valmezo.netphone.constant.ProviderConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史表（t_search_history）的操作：公众号内视频搜索的关键字，按公众号（inPublicNo）分开
 */
public class SearchHistoryDao {

	private Context context;

	public SearchHistoryDao(Context context) {
		this.context = context;
	}

	/** 记一个关键字：搜过的更新时间，否则新增 */
	public void insertOrUpdateMPContentKey(String key, int publicNo) {
		ContentValues values = new ContentValues();
		values.put("keyStr", key);
		values.put("inPublicNo", publicNo);
		// The timestamp is the current time, so searching an old key again moves it to the top of
		// the list.
		values.put("createTime", System.currentTimeMillis());
		int n = context.getContentResolver().update(ProviderConstant.NETPHONE_SEARCH_HIS_URI, values,
				"keyStr = ? and inPublicNo = ?", new String[] { key, String.valueOf(publicNo) });
		if (n <= 0) {
			context.getContentResolver().insert(ProviderConstant.NETPHONE_SEARCH_HIS_URI, values);
		}
	}

	/** 公众号 publicNo 最近的 count 个关键字，最近搜的在前 */
	public List<SearchHisKey> queryMPSearchHisKeysAtCount(int count, int publicNo) {
		List<SearchHisKey> keys = new ArrayList<SearchHisKey>();
		Cursor cursor = context.getContentResolver().query(ProviderConstant.NETPHONE_SEARCH_HIS_URI, null,
				"inPublicNo = ?", new String[] { String.valueOf(publicNo) }, "createTime desc, id desc");
		if (cursor != null) {
			// The limit is applied while reading: count 3 stops after three keys, and a count of 0
			// or less returns an empty list.
			while (cursor.moveToNext() && keys.size() < count) {
				SearchHisKey key = new SearchHisKey();
				key.setId(cursor.getInt(cursor.getColumnIndex("id")));
				key.setKeyStr(cursor.getString(cursor.getColumnIndex("keyStr")));
				keys.add(key);
			}
			cursor.close();
		}
		return keys;
	}

	public void deleteById(int id) {
		context.getContentResolver().delete(ProviderConstant.NETPHONE_SEARCH_HIS_URI, "id = ?",
				new String[] { String.valueOf(id) });
	}

	public void deleteByPublicNo(int publicNo) {
		context.getContentResolver().delete(ProviderConstant.NETPHONE_SEARCH_HIS_URI, "inPublicNo = ?",
				new String[] { String.valueOf(publicNo) });
	}
}
