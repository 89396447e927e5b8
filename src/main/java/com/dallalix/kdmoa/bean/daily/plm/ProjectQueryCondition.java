package com.dallalix.kdmoa.bean.daily.plm;

/**
 * 项目查询条件；type 1 我的项目，0 全部项目
 */
public class ProjectQueryCondition {
	private int currentPage;
	private String account;
	private int type;
	private int pageSize;
	private String projectCondition; // 关键字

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getProjectCondition() {
		return projectCondition;
	}

	public void setProjectCondition(String projectCondition) {
		this.projectCondition = projectCondition;
	}
}
