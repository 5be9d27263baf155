/*
 * Holds the new-friend table's name and column names, and maps the cursor's current row to a
 * NewFriendBean. String columns are read through text from the DAO class, while status is read
 * with getInt directly.
 */
package com.valmezo.netphone.column;

import android.database.Cursor;

import com.valmezo.netphone.bean.NewFriendBean;

import static com.valmezo.netphone.dao.NetPhoneDaoImpl.text;

/**
 * 新朋友表 t_newfriend
 */
public class NewFriendTable {
	public static final String TABLENAME = "t_newfriend";

	public static final String NEWFRIEND_COLUMN_ID = "id";
	public static final String NEWFRIEND_COLUMN_NUMBER = "number";
	public static final String NEWFRIEND_COLUMN_NUBENUMBER = "nubeNumber";
	public static final String NEWFRIEND_COLUMN_ISNEW = "isNews";
	public static final String NEWFRIEND_COLUMN_VISIBLE = "visible";
	public static final String NEWFRIEND_COLUMN_STATUS = "status";
	public static final String NEWFRIEND_COLUMN_SEX = "sex";

	/** 游标当前行（t_newfriend的全部列）转为新朋友记录 */
	public static NewFriendBean pureCursor(Cursor cursor) {
		NewFriendBean bean = new NewFriendBean();
		bean.setId(text(cursor, NEWFRIEND_COLUMN_ID));
		bean.setNumber(text(cursor, NEWFRIEND_COLUMN_NUMBER));
		bean.setNubeNumber(text(cursor, NEWFRIEND_COLUMN_NUBENUMBER));
		// The crossing is deliberate: the bean's name takes the nickname column, and its realName
		// takes the name column.
		bean.setName(text(cursor, "nickname"));
		bean.setRealName(text(cursor, "name"));
		bean.setHeadUrl(text(cursor, "headUrl"));
		bean.setContactUserId(text(cursor, "contactUserId"));
		bean.setSex(text(cursor, NEWFRIEND_COLUMN_SEX));
		// Unlike the string columns, status is read straight by index, so the query must include
		// it or the read fails on index -1.
		bean.setStatus(cursor.getInt(cursor.getColumnIndex(NEWFRIEND_COLUMN_STATUS)));
		return bean;
	}
}
