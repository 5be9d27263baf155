/*
 * Plain mutable holder for one push message, filled field by field through setters with no
 * validation, so every field starts as null or 0 until it is set. Title, content, custom content
 * and description can be read back through getters, while alias and the platform type code can
 * only be set.
 */
package com.tornelio.push;

/**
 * 推送消息：CPushClient 把信鸽、小米的推送转成的统一消息
 */
public class CMessage {
	private String title;
	private String content;
	private String customContent;
	private String description;
	private String alias;
	private int patfromTpye;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCustomContent() {
		return customContent;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setPatfromTpye(int patfromTpye) {
		this.patfromTpye = patfromTpye;
	}
}
