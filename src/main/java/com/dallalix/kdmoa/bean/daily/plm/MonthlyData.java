package com.dallalix.kdmoa.bean.daily.plm;

/**
 * 研发日报月视图中某一天的状态：0 未填写，1 已提交，2 被退回
 */
public class MonthlyData {
	private String date;
	private int status;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
