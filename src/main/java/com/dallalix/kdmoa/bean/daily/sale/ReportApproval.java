package com.dallalix.kdmoa.bean.daily.sale;

/**
 * 领导对日报的批注，level 为 好/中/差
 */
public class ReportApproval {
	private String comment;
	private int reportId;
	private String account;
	private String level;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getReportId() {
		return reportId;
	}

	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
