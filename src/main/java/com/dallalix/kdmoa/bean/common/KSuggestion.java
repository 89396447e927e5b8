package com.dallalix.kdmoa.bean.common;

/**
 * 意见反馈.
 */
public class KSuggestion {

	private String account;
	private String name;
	private String content;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
