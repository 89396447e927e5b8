package com.dallalix.kdmoa.bean.customertimesheet;

/**
 * 工时日历（周）查询条件
 */
public class PsmsEventWeekQueryCondition {
	private String account;
	private String beginDate;
	private String endDate;
	private int isMobile;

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

	public int getIsMobile() {
		return isMobile;
	}

	public void setIsMobile(int isMobile) {
		this.isMobile = isMobile;
	}
}
