package com.dallalix.kdmoa.bean.daily.plm;

/**
 * 研发日报查询条件（日期为 yyyy-MM-dd）
 */
public class QueryCondition {
	private String account;
	private String begintime;
	private String endtime;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
}
