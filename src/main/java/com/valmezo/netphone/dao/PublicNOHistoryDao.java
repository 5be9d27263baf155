/*
 * Records which public-account content items the user watched, one row per content id and public
 * number, through the content resolver at NETPHONE_PUBLIC_NO_HISTORY_URI. insertOrUpdateHistory
 * tries an update on that pair and inserts only when no row changed. queryAllHistorybyId reads one
 * account's rows back as PublicNoContent, most recent first, and deleteAllRecords clears that
 * account's rows.
 */
package com.valmezo.netphone.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valmezo.netphone.bean.PublicNOHistoryBean;
import com.valmezo.netphone.bean.PublicNoContent;
import com.valmezo.netphone.constant.ProviderConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 公众号内容浏览历史表（t_publicno_history）的操作：每个公众号的每条内容一条记录
 */
public class PublicNOHistoryDao {

	private Context context;

	public PublicNOHistoryDao(Context context) {
		this.context = context;
	}

	/** 记一次观看：已看过的内容更新它的信息和时间，否则新增 */
	public void insertOrUpdateHistory(PublicNOHistoryBean bean) {
		ContentValues values = new ContentValues();
		// Ids are stored as strings, and the same strings are bound in the update's selection
		// below, so stored and matched values agree.
		values.put("contentId", String.valueOf(bean.getContentId()));
		values.put("publicNo", String.valueOf(bean.getPublicNo()));
		values.put("name", bean.getName());
		values.put("imageUrl", bean.getImageUrl());
		values.put("hasLiveMedia", String.valueOf(bean.getHasLiveMedia()));
		// createTime comes from the bean rather than the clock, and it sets the order of the
		// history list.
		values.put("createTime", bean.getCreateTime());
		int n = context.getContentResolver().update(ProviderConstant.NETPHONE_PUBLIC_NO_HISTORY_URI, values,
				"contentId = ? and publicNo = ?",
				new String[] { String.valueOf(bean.getContentId()), String.valueOf(bean.getPublicNo()) });
		// An update count of 0 means the item was not in the history yet; the same values, key
		// columns included, then form the new row.
		if (n <= 0) {
			context.getContentResolver().insert(ProviderConstant.NETPHONE_PUBLIC_NO_HISTORY_URI, values);
		}
	}

	/** 公众号 publicNo 的观看历史，最近看的在前 */
	public List<PublicNoContent> queryAllHistorybyId(String publicNo) {
		List<PublicNoContent> list = new ArrayList<PublicNoContent>();
		Cursor cursor = context.getContentResolver().query(ProviderConstant.NETPHONE_PUBLIC_NO_HISTORY_URI, null,
				"publicNo = ?", new String[] { publicNo }, "createTime desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PublicNoContent content = new PublicNoContent();
				// contentId is stored as text and parsed back; a non-numeric value throws
				// NumberFormatException out of this method.
				content.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("contentId"))));
				content.setName(cursor.getString(cursor.getColumnIndex("name")));
				content.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
				// Only the exact string "1" counts as having live media; any other value, or null,
				// gives false.
				content.setHasLiveMedia("1".equals(cursor.getString(cursor.getColumnIndex("hasLiveMedia"))));
				list.add(content);
			}
			cursor.close();
		}
		return list;
	}

	public void deleteAllRecords(String publicNo) {
		context.getContentResolver().delete(ProviderConstant.NETPHONE_PUBLIC_NO_HISTORY_URI, "publicNo = ?",
				new String[] { publicNo });
	}
}
