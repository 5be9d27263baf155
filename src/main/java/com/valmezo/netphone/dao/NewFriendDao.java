package com.valmezo.netphone.dao;

import android.content.Context;
import android.database.Cursor;

import com.valmezo.netphone.bean.NewFriendBean;
import com.valmezo.netphone.column.NewFriendTable;
import com.valmezo.netphone.constant.ProviderConstant;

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
}
