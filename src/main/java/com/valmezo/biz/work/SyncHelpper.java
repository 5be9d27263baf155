/*
 * Local side of friend sync, done entirely through the ContentResolver, with provider paths
 * appended to NETPHONE_URI. It reads the max timestamp and pending-upload counts, loads pending
 * contacts keyed by contactId, and builds the upload JSON. It also marks recycle-bin contacts
 * deleted and marks uploaded contacts synced once an upload succeeds. Only the t_nubefriend table
 * is counted for upload.
 */
package com.valmezo.biz.work;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valmezo.netphone.bean.ContactPo;
import com.valmezo.netphone.constant.ProviderConstant;
import com.valmezo.shouyiwang.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 同步时对本地好友表的读写
 */
public class SyncHelpper {

	private static final String FRIEND_TABLE = "t_nubefriend";

	private ContentResolver resolver;

	public SyncHelpper(Context context) {
		this.resolver = context.getContentResolver();
	}

	private static Uri uri(String path) {
		return Uri.withAppendedPath(ProviderConstant.NETPHONE_URI, path);
	}

	/**
	 * 表中的最大时间戳，用于增量下载；没有数据时为空串
	 */
	public String getMaxTimestamp(String table) {
		String max = "";
		Cursor cursor = resolver.query(uri("GET_MAX_TIMESTAMP/" + table), null, null, null, null);
		if (cursor != null) {
			// A missing row, or a NULL max as on an empty table, keeps the empty-string default.
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				max = cursor.getString(0);
			}
			cursor.close();
		}
		return max;
	}

	/**
	 * 需要上传的表及其待上传的数据条数
	 */
	public Map<String, Long> getNeedUploadTableAndUploadCount() {
		Map<String, Long> map = new HashMap<String, Long>();
		Cursor cursor = resolver.query(uri("UPLOAD_GET_COUNT/" + FRIEND_TABLE), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Only the first row is read; when there is no row, the map stays empty.
				map.put(FRIEND_TABLE, cursor.getLong(cursor.getColumnIndex("scount")));
			}
			cursor.close();
		}
		return map;
	}

	/**
	 * 待上传的好友，按contactId
	 */
	public Map<String, ContactPo> queryNubeDataList() {
		// LinkedHashMap keeps the provider's row order, so getUploadObject emits contacts in that
		// order. A repeated contactId keeps its first slot but holds the later row's data.
		Map<String, ContactPo> map = new LinkedHashMap<String, ContactPo>();
		Cursor cursor = resolver.query(uri("QUERY_NUBE_FRIENDS_LIST"), null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactPo po = ContactPo.fromCursor(cursor);
				map.put(po.getContactId(), po);
			}
			cursor.close();
		}
		return map;
	}

	/**
	 * 上传接口的参数：{"contacts":[...]}
	 */
	public static JSONObject getUploadObject(Map<String, ContactPo> needSyncMap) throws JSONException {
		JSONArray contacts = new JSONArray();
		for (ContactPo po : needSyncMap.values()) {
			contacts.put(po.toJson());
		}
		JSONObject object = new JSONObject();
		object.put("contacts", contacts);
		return object;
	}

	/**
	 * 回收站数据：服务端已删除的好友，本地也置为删除，不再上传
	 */
	public void handleDustData(List<ContactPo> contacts, String service) {
		LogUtil.d(service + " 回收站数据:" + contacts.size());
		for (ContactPo po : contacts) {
			ContentValues values = new ContentValues();
			values.put("isDeleted", 1);
			values.put("syncStat", 1);
			// Each contact gets isDeleted 1 and syncStat 1 in one update per contactId; service is
			// used only in the log.
			resolver.update(uri("UPDATE_LINKMAN_ITEM"), values, "contactId = ?",
					new String[] { po.getContactId() });
		}
	}

	/**
	 * 上传成功后，已上传的数据置为已同步
	 */
	public void uploadData(SyncData result, String table, Map<String, ContactPo> uploaded) {
		// Nothing is marked when the result is missing, its code is not "1", or no map was given,
		// so those rows stay pending for the next upload.
		if (result == null || !"1".equals(result.getCode()) || uploaded == null) {
			LogUtil.d(table + " 上传未成功，保留待上传状态");
			return;
		}
		// Only the map's keys are used: each contactId gets its own update through
		// UPDATE_SYNC_STATUS.
		for (String contactId : uploaded.keySet()) {
			ContentValues values = new ContentValues();
			values.put("syncStat", 1);
			resolver.update(uri("UPDATE_SYNC_STATUS"), values, "contactId = ?", new String[] { contactId });
		}
	}
}
