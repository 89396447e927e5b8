package com.dallalix.kdmoa.bean.attendance;

import java.util.List;

/**
 * 部门考勤统计, 按天.
 */
public class AttendanceStatisticsVO {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	public static class DataBean {

		private String calendar;
		private Integer normalCount;
		private Integer absenceCount;
		private List<AttWQVOBean> attWQNormalVOList;
		private List<AttWQVOBean> attWQAbsenceVOList;

		public String getCalendar() {
			return calendar;
		}

		public void setCalendar(String calendar) {
			this.calendar = calendar;
		}

		public Integer getNormalCount() {
			return normalCount;
		}

		public void setNormalCount(Integer normalCount) {
			this.normalCount = normalCount;
		}

		public Integer getAbsenceCount() {
			return absenceCount;
		}

		public void setAbsenceCount(Integer absenceCount) {
			this.absenceCount = absenceCount;
		}

		public List<AttWQVOBean> getAttWQNormalVOList() {
			return attWQNormalVOList;
		}

		public void setAttWQNormalVOList(List<AttWQVOBean> attWQNormalVOList) {
			this.attWQNormalVOList = attWQNormalVOList;
		}

		public List<AttWQVOBean> getAttWQAbsenceVOList() {
			return attWQAbsenceVOList;
		}

		public void setAttWQAbsenceVOList(List<AttWQVOBean> attWQAbsenceVOList) {
			this.attWQAbsenceVOList = attWQAbsenceVOList;
		}

		public static class AttWQVOBean extends AttEmpDay {
		}
	}
}
