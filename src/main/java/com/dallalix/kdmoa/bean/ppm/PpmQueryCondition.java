package com.dallalix.kdmoa.bean.ppm;

/**
 * 工时表查询条件
 */
public class PpmQueryCondition {
	private String account;
	private String beginDate;
	private String endDate;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
