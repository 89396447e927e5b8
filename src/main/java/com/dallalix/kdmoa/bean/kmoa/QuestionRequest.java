package com.dallalix.kdmoa.bean.kmoa;

/**
 * 问卷查询条件.
 */
public class QuestionRequest {

	private String userAccount;
	private String keywords;
	private int currentPage;

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

}
