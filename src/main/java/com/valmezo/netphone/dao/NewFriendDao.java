/*
 * Reads and writes the new-friend table through the content resolver at NETPHONE_NEWFRIEND_URI,
 * each method doing one query, update or delete and mapping rows to NewFriendBean or
 * ContactFriendPo. Rows are found by record id or by nube number, and several records can share
 * one nube number. Visibility, read flag and status are columns the methods filter on, while the
 * unread count goes through a separate provider path. Every method closes its own cursor except
 * getAllNewFriends, whose caller owns the returned cursor.
 */
package com.valmezo.netphone.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.netphone.bean.NewFriendBean;
import com.valmezo.netphone.column.NewFriendTable;
import com.valmezo.netphone.constant.ProviderConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 新朋友表（t_newfriend）的操作
 */
public class NewFriendDao {

	private Context context;

	public NewFriendDao(Context context) {
		this.context = context;
	}

	/**
	 * 该视讯号的新朋友记录，没有时返回null
	 */
	public NewFriendBean getNewFriendByNubeNumber(String nubeNumber) {
		NewFriendBean bean = null;
		// Only the status column is projected, so the returned bean has just its status set and
		// index 0 below refers to it; with several rows for the number, the first row the provider
		// returns is used.
		Cursor cursor = context.getContentResolver().query(ProviderConstant.NETPHONE_NEWFRIEND_URI,
				new String[] { NewFriendTable.NEWFRIEND_COLUMN_STATUS },
				NewFriendTable.NEWFRIEND_COLUMN_NUBENUMBER + " = ?", new String[] { nubeNumber }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				bean = new NewFriendBean();
				bean.setStatus(cursor.getInt(0));
			}
			cursor.close();
		}
		return bean;
	}

	/**
	 * 删除该视讯号、该状态的新朋友记录，有删除时返回true
	 */
	public boolean deleteFriendStatusByNumber(String nubeNumber, String status) {
		// Both values are bound as strings; the result is true when at least one row matched, so a
		// second call with the same pair returns false.
		return context.getContentResolver().delete(ProviderConstant.NETPHONE_NEWFRIEND_URI,
				NewFriendTable.NEWFRIEND_COLUMN_NUBENUMBER + " = ? and " + NewFriendTable.NEWFRIEND_COLUMN_STATUS
						+ " = ?", new String[] { nubeNumber, status }) > 0;
	}

	/**
	 * 删除该视讯号的新朋友记录
	 */
	public void deleteNewFriendByNubenumber(String nubeNumber) {
		context.getContentResolver().delete(ProviderConstant.NETPHONE_NEWFRIEND_URI,
				NewFriendTable.NEWFRIEND_COLUMN_NUBENUMBER + " = ?", new String[] { nubeNumber });
	}

	/** 未读（isNews=1）且可见的新朋友数，按号码计 */
	public int getNewFriendUnreadCount() {
		// The provider path does the counting: the answer is the number of rows it returns, not a
		// value read from a column.
		return count(Uri.withAppendedPath(ProviderConstant.NETPHONE_URI, "GET_UNREAD_NEW_FRIEND"));
	}

	/** 可见的新朋友记录数 */
	public int getAllNewFriendsCount() {
		// Counts by running the full visible query and taking its row count, so the visibility
		// rule stays defined only in getAllNewFriends.
		Cursor cursor = getAllNewFriends();
		int n = cursor == null ? 0 : cursor.getCount();
		if (cursor != null) {
			cursor.close();
		}
		return n;
	}

	/** 可见的新朋友记录（全部列），最近收到的在前 */
	public Cursor getAllNewFriends() {
		// Rows whose visible column equals 1 are left out. The caller must close the returned
		// cursor, which may be null.
		return context.getContentResolver().query(ProviderConstant.NETPHONE_NEWFRIEND_URI, null,
				NewFriendTable.NEWFRIEND_COLUMN_VISIBLE + " != 1", null, "receivedTime desc");
	}

	/** 新朋友全部置为已读 */
	public void setReadStatus() {
		ContentValues values = new ContentValues();
		values.put(NewFriendTable.NEWFRIEND_COLUMN_ISNEW, 0);
		// Only rows still flagged 1 are touched, so rows already read are not rewritten.
		context.getContentResolver().update(ProviderConstant.NETPHONE_NEWFRIEND_URI, values,
				NewFriendTable.NEWFRIEND_COLUMN_ISNEW + " = 1", null);
	}

	/** 该id的新朋友记录，没有时返回null */
	public NewFriendBean getNewFriendById(String id) {
		NewFriendBean bean = null;
		// The id is appended as a path segment, so the provider addresses that single record;
		// pureCursor maps the first row's columns into a bean.
		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(ProviderConstant.NETPHONE_NEWFRIEND_URI, id), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				bean = NewFriendTable.pureCursor(cursor);
			}
			cursor.close();
		}
		return bean;
	}

	public void deleteNewFriendById(String id) {
		context.getContentResolver().delete(Uri.withAppendedPath(ProviderConstant.NETPHONE_NEWFRIEND_URI, id),
				null, null);
	}

	/** 改该id记录的状态；该号码已处于该状态的其他记录先删掉 */
	public void updateFriendStatusByFriendId(String id, String status, String nubeNumber) {
		ContentValues values = new ContentValues();
		values.put(NewFriendTable.NEWFRIEND_COLUMN_STATUS, status);
		// Status and nube number are added to the URI as two extra path segments, e.g. status 2
		// and number 8001 give .../2/8001, while the selection limits the column change to the one
		// id.
		context.getContentResolver().update(
				ProviderConstant.NETPHONE_NEWFRIEND_URI.buildUpon().appendPath(status).appendPath(nubeNumber).build(),
				values, NewFriendTable.NEWFRIEND_COLUMN_ID + " = ?", new String[] { id });
	}

	/** 改该号码全部新朋友记录的状态 */
	public void updateFriendStatusByNubeNumber(String nubeNumber, String status) {
		ContentValues values = new ContentValues();
		values.put(NewFriendTable.NEWFRIEND_COLUMN_STATUS, status);
		// Changes every row for the number, whatever its current status or visibility.
		context.getContentResolver().update(ProviderConstant.NETPHONE_NEWFRIEND_URI, values,
				NewFriendTable.NEWFRIEND_COLUMN_NUBENUMBER + " = ?", new String[] { nubeNumber });
	}

	/** 通讯录里找到的新朋友（状态5）：号码、视讯号，sourcesId为记录id */
	public List<ContactFriendPo> getLoacalFindNewFriendsBean() {
		List<ContactFriendPo> list = new ArrayList<ContactFriendPo>();
		// Status 5 is written into the selection text, not bound as an argument.
		Cursor cursor = context.getContentResolver().query(ProviderConstant.NETPHONE_NEWFRIEND_URI, null,
				NewFriendTable.NEWFRIEND_COLUMN_STATUS + " = 5", null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				NewFriendBean bean = NewFriendTable.pureCursor(cursor);
				ContactFriendPo po = new ContactFriendPo();
				// sourcesId holds the new-friend record id, not a contact id.
				po.setSourcesId(bean.getId());
				po.setNumber(bean.getNumber());
				po.setNubeNumber(bean.getNubeNumber());
				list.add(po);
			}
			cursor.close();
		}
		return list;
	}

	private int count(Uri uri) {
		int n = 0;
		// Used for provider paths that return one row per counted item; a null cursor counts as 0.
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			n = cursor.getCount();
			cursor.close();
		}
		return n;
	}
}
