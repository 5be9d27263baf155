/*
 * Family-number table access through operation paths appended to the provider's base URI.
 * replaceFamilyNumbers clears all rows and then inserts the given list.
 */
package com.valmezo.netphone.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valmezo.netphone.bean.FamilyNumberBean;
import com.valmezo.netphone.constant.ProviderConstant;

import java.util.List;

/**
 * 亲情号码表（t_family）的操作
 */
public class FamilyNumberDao {

	private Context context;

	public FamilyNumberDao(Context context) {
		this.context = context;
	}

	public boolean existFamilyNumber(String nubeNumber) {
		// Only existence matters, so just id is fetched, and a null cursor means not found.
		Cursor cursor = context.getContentResolver().query(uri("QUERY_FAMILY_NUMBER"), new String[] { "id" },
				"nubeNumber = ?", new String[] { nubeNumber }, null);
		boolean exist = false;
		if (cursor != null) {
			exist = cursor.getCount() > 0;
			cursor.close();
		}
		return exist;
	}

	/** 以服务器上的亲情号码替换本地的 */
	public void replaceFamilyNumbers(List<FamilyNumberBean> numbers) {
		context.getContentResolver().delete(uri("DELETE_FAMILY_NUMBER"), null, null);
		long time = System.currentTimeMillis();
		for (FamilyNumberBean bean : numbers) {
			ContentValues values = new ContentValues();
			values.put("nubeNumber", bean.getNubeNumber());
			values.put("nickname", bean.getName());
			values.put("number", bean.getNumber());
			// time-- gives each row a distinct, falling timePoint: three rows get t, t-1 and t-2.
			// Sorting by timePoint descending therefore reproduces the list order.
			values.put("timePoint", time--);
			context.getContentResolver().insert(uri("ADD_FAMILY_NUMBER/" + bean.getNubeNumber()), values);
		}
	}

	private static Uri uri(String path) {
		return Uri.withAppendedPath(ProviderConstant.NETPHONE_URI, path);
	}
}
