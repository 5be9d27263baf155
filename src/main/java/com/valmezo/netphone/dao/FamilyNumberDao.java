package com.valmezo.netphone.dao;

import android.content.Context;

/**
 * 家人号码表（t_family）的操作
 */
public class FamilyNumberDao {

	private Context context;

	public FamilyNumberDao(Context context) {
		this.context = context;
	}
}
