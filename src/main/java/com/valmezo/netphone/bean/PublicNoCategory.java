/*
 * One category of a public account: its id, its name and the preview contents listed under it.
 * contentList starts as null and is stored and returned by reference, so callers must check for
 * null before iterating it.
 */
package com.valmezo.netphone.bean;

import java.util.List;

/**
 * 公众号的一个栏目（分类），带它的预览内容
 */
public class PublicNoCategory {
	private int id;
	private String name;
	private List<PublicNoContent> contentList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PublicNoContent> getContentList() {
		return contentList;
	}

	public void setContentList(List<PublicNoContent> contentList) {
		this.contentList = contentList;
	}
}
