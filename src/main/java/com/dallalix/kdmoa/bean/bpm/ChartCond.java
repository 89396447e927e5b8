package com.dallalix.kdmoa.bean.bpm;

/**
 * 图表查询条件.
 */
public class ChartCond {

	private String type;
	private String formId;
	private String account;
	private String beginTime;
	private String endTime;
	private String comboxValue;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getComboxValue() {
		return comboxValue;
	}

	public void setComboxValue(String comboxValue) {
		this.comboxValue = comboxValue;
	}

}
