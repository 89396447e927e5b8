package com.dallalix.kdmoa.bean.ppm;

/**
 * 某天的工时表；status 为 未提交/被退回/已批准/待审批
 */
public class PpmData {
	private String timeSheetDate;
	private String status;
	private String url; // 工时表页面地址

	public String getTimeSheetDate() {
		return timeSheetDate;
	}

	public void setTimeSheetDate(String timeSheetDate) {
		this.timeSheetDate = timeSheetDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
