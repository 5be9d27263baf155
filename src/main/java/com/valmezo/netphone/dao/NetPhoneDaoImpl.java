/*
 * Implements the friend-data operations by sending queries and updates to the app's content
 * provider, naming each operation as a path appended to its base URI; it also reads the system
 * phone contacts once per call. Rows become ContactFriendPo values through linkman and text. Local
 * edits set syncStat 0 to mark rows for sync, and deleting a friend is a soft delete through
 * isDeleted. Friend checks go through matchContactBynubenumber, which counts only undeleted rows
 * with isMutualTrust 0 or 1.
 */
package com.valmezo.netphone.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.valmezo.netphone.bean.CallRecordBean;
import com.valmezo.netphone.bean.ContactFriendPo;
import com.valmezo.netphone.bean.NewFriendBean;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.netphone.ui.activity.ShowNameUtil;
import com.valmezo.shouyiwang.utils.CommonUtil;
import com.valmezo.shouyiwang.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通过内容提供者(NetPhoneIpProviderSYW)操作好友数据
 */
public class NetPhoneDaoImpl implements NetPhoneDao {

	private Context context;

	public NetPhoneDaoImpl(Context context) {
		this.context = context;
	}

	/** 取用时再取ContentResolver：Service的字段初始化时还没有Context */
	private ContentResolver resolver() {
		return context.getContentResolver();
	}

	private static Uri uri(String path) {
		// The path is appended as is to the base authority, giving for example
		// ".../QUERY_ONLINE_COUNT_INFO".
		return Uri.withAppendedPath(ProviderConstant.NETPHONE_URI, path);
	}

	/** 当前行该列的文字；没有这一列或为空时为 "" */
	public static String text(Cursor cursor, String column) {
		// getColumnIndex returns -1 for an unknown column, and that becomes "" instead of an
		// exception, so one reader can serve projections that lack some columns.
		int index = cursor.getColumnIndex(column);
		String value = index >= 0 ? cursor.getString(index) : null;
		return value == null ? "" : value;
	}

	@Override
	public int queryOnlineConunt() {
		int count = 0;
		Cursor cursor = resolver().query(uri("QUERY_ONLINE_COUNT_INFO"), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Only the first row's count column is read; an empty result leaves 0.
				count = cursor.getInt(cursor.getColumnIndex("count"));
			}
			cursor.close();
		}
		return count;
	}

	@Override
	public void batchUpdateOnlineStatus() {
		// An empty ContentValues is sent, so the operation path alone tells the provider what to
		// change.
		resolver().update(uri("BATCH_UPDATE_ONLINE_ITEM"), new ContentValues(), null, null);
	}

	@Override
	public String getFindLinkmanCount() {
		String count = "";
		Cursor cursor = resolver().query(uri("QUERY_FIND_LINKMAN_COUNT"), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = text(cursor, "findCount");
			}
			cursor.close();
		}
		return count;
	}

	@Override
	public void doUpdatePym() {
		Cursor cursor = resolver().query(uri("QUERY_NUBE_FRIEND_INFO"), null, null, null, null);
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				// The pinyin key is rebuilt from name, nickname and number with one update per
				// friend, so the cost grows with the number of friends.
				values.put("fullPym", CommonUtil.getPymByParams(text(cursor, "name"),
						text(cursor, "nickname"), text(cursor, "nubeNumber")));
				resolver().update(uri("UPDATE_CONTACT_INFO"), values, "contactId = ?",
						new String[] { text(cursor, "contactId") });
			}
		} finally {
			cursor.close();
		}
	}

	@Override
	public void doUpdateNewfriendRecord() {
		Cursor cursor = resolver().query(uri("QUERY_NUBE_FRIEND_RECORD"), null, null, null, null);
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				// Each matching record gets visible set to 1, addressed by appending its id to the
				// new-friend URI.
				values.put("visible", 1);
				resolver().update(Uri.withAppendedPath(ProviderConstant.NETPHONE_NEWFRIEND_URI, text(cursor, "id")),
						values, null, null);
			}
		} finally {
			cursor.close();
		}
		LogUtil.d("已成为好友的新朋友记录置为不可见");
	}

	@Override
	public List<ContactFriendPo> getAppLinkmanData() {
		List<ContactFriendPo> list = new ArrayList<ContactFriendPo>();
		Cursor cursor = resolver().query(uri("GET_APP_LINKMAN_DATA"), null, null, null, null);
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				// This list reads its id from _id while queryFriendInfoByNube reads contactId,
				// which is why linkman takes the id column from its caller.
				list.add(linkman(cursor, "_id"));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** 好友表当前行的联系人 */
	private ContactFriendPo linkman(Cursor cursor, String idColumn) {
		ContactFriendPo po = new ContactFriendPo();
		po.setContactId(text(cursor, idColumn));
		po.setName(text(cursor, "name"));
		po.setNickname(text(cursor, "nickname"));
		po.setNumber(text(cursor, "number"));
		po.setNubeNumber(text(cursor, "nubeNumber"));
		po.setHeadUrl(text(cursor, "headUrl"));
		po.setUid(text(cursor, "contactUserId"));
		po.setSex(text(cursor, "sex"));
		return po;
	}

	@Override
	public List<ContactFriendPo> getLocationLinkmanData() {
		List<ContactFriendPo> list = new ArrayList<ContactFriendPo>();
		Cursor cursor = null;
		try {
			// Only display name and number are read; a contact with several numbers yields one
			// entry per number.
			cursor = resolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				ContactFriendPo po = new ContactFriendPo();
				po.setName(text(cursor, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				po.setNumber(text(cursor, ContactsContract.CommonDataKinds.Phone.NUMBER));
				// The pinyin key is built with an empty nickname, because system contacts carry
				// none here.
				po.setPym(CommonUtil.getPymByParams(po.getName(), "", po.getNumber()));
				list.add(po);
			}
		} catch (Exception e) {
			// Any failure, such as missing contacts permission, is logged and the entries read so
			// far are returned.
			LogUtil.e("读取系统通讯录失败", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	@Override
	public void upDateNubeContactNameById(String contactId, String name, int syncStat) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		// The caller chooses syncStat, so a name change need not be marked for sync.
		values.put("syncStat", syncStat);
		resolver().update(uri("UPDATE_CONTACT_INFO"), values, "contactId = ?", new String[] { contactId });
	}

	@Override
	public Cursor getVisibleAppContacts() {
		return resolver().query(uri("GET_APP_LINKMAN_NUMBER_DATA_NEW"), null, null, null, null);
	}

	@Override
	public List<CallRecordBean> getCallLogContactData() {
		List<CallRecordBean> list = new ArrayList<CallRecordBean>();
		for (ContactFriendPo po : getAppLinkmanData()) {
			CallRecordBean bean = new CallRecordBean();
			bean.setContactId(po.getContactId());
			bean.setNubeNumber(po.getNubeNumber());
			bean.setNumber(po.getNumber());
			bean.setName(ShowNameUtil.getShowName(ShowNameUtil.getNameElement(po.getName(), po.getNickname(),
					po.getNumber(), po.getNubeNumber())));
			bean.setHeadUrl(po.getHeadUrl());
			bean.setSex(po.getSex());
			// Every entry is typed as a video call ("102") with dataType "1", which marks it as a
			// contact row rather than a call record.
			bean.setCallType("102");
			bean.setDataType("1");
			list.add(bean);
		}
		return list;
	}

	@Override
	public boolean matchContactBynubenumber(String nubeNumber) {
		// A friend here means isDeleted 0 and isMutualTrust 0 or 1; rows found through the address
		// book with other values, such as 5, do not count.
		Cursor cursor = resolver().query(uri("MATCH_CONTACT_BYNUBENUMBER_ITEM"), new String[] { "contactId" },
				"nubeNumber = ? and isDeleted = 0 and isMutualTrust in (0,1)", new String[] { nubeNumber }, null);
		if (cursor == null) {
			return false;
		}
		try {
			// True when at least one row matches; the finally block still closes the cursor on
			// return.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	@Override
	public boolean isNubeFriend(String nubeNumber) {
		return matchContactBynubenumber(nubeNumber);
	}

	@Override
	public ContactFriendPo queryFriendInfoByNube(String nubeNumber) {
		// The number is URI-encoded because it becomes a path segment; a '/' in it would otherwise
		// split it into two segments.
		Cursor cursor = resolver().query(uri("QUERY_LINKMAN_BY_NUBENUMBER/" + Uri.encode(nubeNumber)), null, null,
				null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			return linkman(cursor, "contactId");
		} finally {
			cursor.close();
		}
	}

	@Override
	public HashMap<String, ContactFriendPo> getLocationLinkmanDataHashMap() {
		HashMap<String, ContactFriendPo> map = new HashMap<String, ContactFriendPo>();
		for (ContactFriendPo po : getLocationLinkmanData()) {
			// Keys are the raw number text, so a number that appears twice keeps the last contact
			// read, and formatting differences such as spaces produce different keys.
			map.put(po.getNumber(), po);
		}
		return map;
	}

	@Override
	public ContactFriendPo getLocationLinkmanDataByMobile(String mobile) {
		// Each call reads the whole address book again; looking up many numbers costs less through
		// a single getLocationLinkmanDataHashMap map.
		return getLocationLinkmanDataHashMap().get(mobile);
	}

	@Override
	public String getUserTypeByNumber(String contactId) {
		String userType = "";
		// Uses the same path as the friend match but filters by contactId alone, so deleted rows
		// are found too; no match gives "".
		Cursor cursor = resolver().query(uri("MATCH_CONTACT_BYNUBENUMBER_ITEM"), new String[] { "userType" },
				"contactId = ?", new String[] { contactId }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				userType = text(cursor, "userType");
			}
			cursor.close();
		}
		return userType;
	}

	@Override
	public void upDateNubeContactUserTypeById(String contactId, int userType) {
		ContentValues values = new ContentValues();
		values.put("userType", userType);
		// syncStat 0 marks the row as waiting for sync, as in the other edit methods.
		values.put("syncStat", 0);
		resolver().update(uri("UPDATE_CONTACT_INFO"), values, "contactId = ?", new String[] { contactId });
	}

	@Override
	public void deleteNubeContactById(String contactId) {
		ContentValues values = new ContentValues();
		// A soft delete: the row stays with isDeleted 1, and the friend match excludes it.
		values.put("isDeleted", 1);
		values.put("syncStat", 0);
		resolver().update(uri("DEL_NUBE_CONTACT_BY_ID"), values, "contactId = ?", new String[] { contactId });
	}

	@Override
	public void deleteLinkman(String nubeNumber) {
		// Removes only rows that are not friends, so calling this for a real friend's number
		// deletes nothing.
		resolver().delete(uri("DELETE_LINKMAN"), "nubeNumber = ? and isMutualTrust not in (0,1)",
				new String[] { nubeNumber });
	}

	@Override
	public void insertLinkman(ContactFriendPo po) {
		ContentValues values = new ContentValues();
		values.put("contactId", po.getContactId());
		values.put("name", po.getName());
		values.put("nickname", po.getNickname());
		values.put("number", po.getNumber());
		values.put("nubeNumber", po.getNubeNumber());
		values.put("headUrl", po.getHeadUrl());
		values.put("contactUserId", po.getUid());
		values.put("sex", po.getSex());
		values.put("isDeleted", 0);
		// Inserted directly as a friend: isMutualTrust 1, not deleted, user type 0 and waiting for
		// sync.
		values.put("isMutualTrust", 1);
		values.put("syncStat", 0);
		values.put("userType", 0);
		values.put("fullPym", CommonUtil.getPymByParams(po.getName(), po.getNickname(), po.getNubeNumber()));
		resolver().insert(uri("INSERT_LINKMAN_ITEM"), values);
	}

	@Override
	public int insertContactIfNotExist(String nubeNumber) {
		// A return of 1 means nothing was inserted; otherwise only the number is sent and every
		// other column is left to the provider.
		if (matchContactBynubenumber(nubeNumber)) {
			return 1;
		}
		ContentValues values = new ContentValues();
		values.put("nubeNumber", nubeNumber);
		resolver().insert(uri("INSERT_GALNEFEN_LINKMAN"), values);
		return 0;
	}

	@Override
	public Cursor queryNubeContactUser() {
		return resolver().query(uri("QUERY_VIDEO_LINKMAN_BY_FULLPYM_FOR_XIN"), null, null, null, null);
	}

	@Override
	public void insertRecordByNewId(String newFriendId) {
		// An unknown new-friend id is ignored. Otherwise the record is copied into a new friend
		// with a fresh UUID as contactId; realName becomes name and the record's name becomes
		// nickname.
		NewFriendBean bean = new NewFriendDao(context).getNewFriendById(newFriendId);
		if (bean == null) {
			return;
		}
		ContactFriendPo po = new ContactFriendPo();
		po.setContactId(CommonUtil.getUUID());
		po.setName(bean.getRealName());
		po.setNickname(bean.getName());
		po.setNumber(bean.getNumber());
		po.setNubeNumber(bean.getNubeNumber());
		po.setHeadUrl(bean.getHeadUrl());
		po.setUid(bean.getContactUserId());
		po.setSex(bean.getSex());
		insertLinkman(po);
	}

	@Override
	public void updateLinkmanStatus(String nubeNumber) {
		ContentValues values = new ContentValues();
		values.put("isMutualTrust", 1);
		values.put("isDeleted", 0);
		values.put("syncStat", 0);
		// Turns rows found through the address book into undeleted friends waiting for sync; every
		// row with that number is updated.
		resolver().update(uri("UPDATE_LINKMAN_STATUS_ITEM"), values, "nubeNumber = ?", new String[] { nubeNumber });
	}

	/** 该视讯号是否为（可见的）好友 */
	public boolean queryVideoFriendByNubePhone(String nubeNumber) {
		return matchContactBynubenumber(nubeNumber);
	}

	/** 好友的手机号码（键、值均为号码） */
	public Map<String, String> getAppLinkmanNumberData() {
		// Key and value are the same text, since numberMap reads the number column for both here.
		return numberMap("GET_APP_LINKMAN_NUMBER_DATA_NEW", null, "number");
	}

	/** 好友表中各手机号码的认证状态（isMutualTrust） */
	public Map<String, String> getAppLinkmanNumberStatusData() {
		// Deleted rows are left out; a number held by several rows keeps the status of the last
		// row read.
		return numberMap("NET_PHONE_LINKMANS_ITEM", "isDeleted = 0", "isMutualTrust");
	}

	/** 好友表的一列，以手机号码为键 */
	private Map<String, String> numberMap(String path, String selection, String column) {
		Map<String, String> map = new HashMap<String, String>();
		Cursor cursor = resolver().query(uri(path), null, selection, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Keys come from the number column, so rows without a number all share the key ""
				// and only the last one survives.
				map.put(text(cursor, "number"), text(cursor, column));
			}
			cursor.close();
		}
		return map;
	}

	/** 通讯录里找到的视讯用户（isMutualTrust 5），以手机号码为键 */
	public Map<String, ContactFriendPo> getNubeLoacalFindNewFriendsBean() {
		Map<String, ContactFriendPo> map = new HashMap<String, ContactFriendPo>();
		Cursor cursor = resolver().query(uri("GET_APP_LINKMAN_LOCAL_FIND_DATA_NEW"), null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactFriendPo po = linkman(cursor, "_id");
				// sourcesId is read on top of the usual fields; the keys are phone numbers, so
				// duplicate numbers keep the last row.
				po.setSourcesId(text(cursor, "sourcesId"));
				map.put(po.getNumber(), po);
			}
			cursor.close();
		}
		return map;
	}
}
