/*
 * Carries an account and a news last-time value, both plain strings with a getter and setter.
 */
package com.dallalix.kdmoa.bean.common;

public class MainHomeNoticeCond {
	
	private String account;
	/**
	 * It is kept as text, and its format is not checked here.
	 */
	private String newsLastTime;

	public String getNewsLastTime() {
		return newsLastTime;
	}

	public void setNewsLastTime(String newsLastTime) {
		this.newsLastTime = newsLastTime;
	}

	public void setAccount(String account) {
		this.account = account;
	}
	
	public String getAccount() {
		return account;
	}
	
	

}
