package com.dallalix.kdmoa.bean.daily.plm;

/**
 * 任务的周备注，monday 为该周周一的日期
 */
public class RemarkData {
	private String taskCode;
	private String remark;
	private String monday;

	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getMonday() {
		return monday;
	}

	public void setMonday(String monday) {
		this.monday = monday;
	}
}
