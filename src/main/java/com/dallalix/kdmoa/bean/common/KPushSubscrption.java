package com.dallalix.kdmoa.bean.common;

/**
 * 推送订阅设置.
 */
public class KPushSubscrption {

	private String user;
	private String scode;
	private String sname;
	private Integer issubscrption;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getScode() {
		return scode;
	}

	public void setScode(String scode) {
		this.scode = scode;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public Integer getIssubscrption() {
		return issubscrption;
	}

	public void setIssubscrption(Integer issubscrption) {
		this.issubscrption = issubscrption;
	}

}
