package com.dallalix.kdmoa.bean.ehr;

/**
 * 调整个人考核等级的请求
 */
public class PersonAssessmentLevelChange {
	private String account;
	private String lv; // 新等级
	private String pk; // 被考核人主键
	private String reason; // 调整原因

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getLv() {
		return lv;
	}

	public void setLv(String lv) {
		this.lv = lv;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
