package com.dallalix.kdmoa.bean.daily.sale;

import java.util.List;

/**
 * 销售日报（某一天）
 */
public class Report {
	private List<SaleActivity> activitys; // 活动
	private String notes; // 反馈
	private String tomorrowPlan; // 明日计划

	public List<SaleActivity> getActivitys() {
		return activitys;
	}

	public void setActivitys(List<SaleActivity> activitys) {
		this.activitys = activitys;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getTomorrowPlan() {
		return tomorrowPlan;
	}

	public void setTomorrowPlan(String tomorrowPlan) {
		this.tomorrowPlan = tomorrowPlan;
	}
}
