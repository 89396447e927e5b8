package com.dallalix.kdmoa.bean.attendance;

import java.util.List;

/**
 * 上下班异常人员列表.
 */
public class AttendanceAbsenceVO {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	public static class DataBean extends AttEmpDay {

		private String deptName;
		private String tbmStatus;
		private String oneBeginTime; // 上班打卡 yyyy-MM-dd HH:mm:ss
		private String twoEndTime; // 下班打卡

		public String getDeptName() {
			return deptName;
		}

		public void setDeptName(String deptName) {
			this.deptName = deptName;
		}

		public String getTbmStatus() {
			return tbmStatus;
		}

		public void setTbmStatus(String tbmStatus) {
			this.tbmStatus = tbmStatus;
		}

		public String getOneBeginTime() {
			return oneBeginTime;
		}

		public void setOneBeginTime(String oneBeginTime) {
			this.oneBeginTime = oneBeginTime;
		}

		public String getTwoEndTime() {
			return twoEndTime;
		}

		public void setTwoEndTime(String twoEndTime) {
			this.twoEndTime = twoEndTime;
		}

	}
}
