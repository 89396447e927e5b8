package com.dallalix.kdmoa.bean.psms;

/**
 * 申告/项目公示查询条件；view 为 all 或 follow，pagePage 为每页条数
 */
public class QueryCond {
	private int currentPage;
	private String account;
	private String view;
	private String keywords;
	private int pagePage;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public int getPagePage() {
		return pagePage;
	}

	public void setPagePage(int pagePage) {
		this.pagePage = pagePage;
	}
}
