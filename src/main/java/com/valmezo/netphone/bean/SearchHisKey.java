/*
 * One saved search keyword with its row id from the search-history table. Both are set by the
 * caller and are not checked.
 */
package com.valmezo.netphone.bean;

/**
 * 搜索历史（t_search_history）的一个关键字
 */
public class SearchHisKey {
	private int id;
	private String keyStr;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKeyStr() {
		return keyStr;
	}

	public void setKeyStr(String keyStr) {
		this.keyStr = keyStr;
	}
}
