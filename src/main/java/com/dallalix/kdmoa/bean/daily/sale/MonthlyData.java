package com.dallalix.kdmoa.bean.daily.sale;

/**
 * 销售日报月视图中某一天的状态，0 表示需要标记（未填写）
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
