package com.dallalix.kdmoa.bean.daily.sale;

/**
 * 销售日报/费用查询条件；type 1 部门，2 人员，code 为部门编码或人员账号
 */
public class QueryCondition {
	private String account;
	private String begintime;
	private String endtime;
	private String code;
	private int type;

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
