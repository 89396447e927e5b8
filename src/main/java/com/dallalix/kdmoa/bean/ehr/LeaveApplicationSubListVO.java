package com.dallalix.kdmoa.bean.ehr;

/**
 * 请假申请明细行
 */
public class LeaveApplicationSubListVO {
	private String beginDate;
	private String beginTime;
	private String endDate;
	private String endTime;
	private String leaveReason; // 请假原因
	private double perDayFeedingTime; // 每天哺乳时长
	private int feedingTime; // 哺乳时段 0-3
	private String psnName; // 人员
	private double totalTime; // 合计时长

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getLeaveReason() {
		return leaveReason;
	}

	public void setLeaveReason(String leaveReason) {
		this.leaveReason = leaveReason;
	}

	public double getPerDayFeedingTime() {
		return perDayFeedingTime;
	}

	public void setPerDayFeedingTime(double perDayFeedingTime) {
		this.perDayFeedingTime = perDayFeedingTime;
	}

	public int getFeedingTime() {
		return feedingTime;
	}

	public void setFeedingTime(int feedingTime) {
		this.feedingTime = feedingTime;
	}

	public String getPsnName() {
		return psnName;
	}

	public void setPsnName(String psnName) {
		this.psnName = psnName;
	}

	public double getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(double totalTime) {
		this.totalTime = totalTime;
	}
}
