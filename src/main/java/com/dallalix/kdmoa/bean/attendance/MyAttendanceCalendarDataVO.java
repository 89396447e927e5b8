package com.dallalix.kdmoa.bean.attendance;

import java.util.List;

/**
 * 个人考勤日历: 每天的异常, 班别和打卡记录.
 */
public class MyAttendanceCalendarDataVO {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	public static class DataBean {

		private String calendar; // yyyy-MM-dd
		private String tbmStatus; // 异常, 如 [迟到][早退]
		private PunchClockVO.DataBean.AttShiftVOBean attShiftVO; // 班别
		private List<AttSignVOListBean> attSignZDVOList;
		private List<AttSignVOListBean> attSignWQVOList;

		public String getCalendar() {
			return calendar;
		}

		public void setCalendar(String calendar) {
			this.calendar = calendar;
		}

		public String getTbmStatus() {
			return tbmStatus;
		}

		public void setTbmStatus(String tbmStatus) {
			this.tbmStatus = tbmStatus;
		}

		public PunchClockVO.DataBean.AttShiftVOBean getAttShiftVO() {
			return attShiftVO;
		}

		public void setAttShiftVO(PunchClockVO.DataBean.AttShiftVOBean attShiftVO) {
			this.attShiftVO = attShiftVO;
		}

		public List<AttSignVOListBean> getAttSignZDVOList() {
			return attSignZDVOList;
		}

		public void setAttSignZDVOList(List<AttSignVOListBean> attSignZDVOList) {
			this.attSignZDVOList = attSignZDVOList;
		}

		public List<AttSignVOListBean> getAttSignWQVOList() {
			return attSignWQVOList;
		}

		public void setAttSignWQVOList(List<AttSignVOListBean> attSignWQVOList) {
			this.attSignWQVOList = attSignWQVOList;
		}

		/**
		 * phoneDesc and mac also mark list rows on the history screen.
		 */
		public static class AttSignVOListBean extends AttSignRecord {

			private String beginTime;
			private String endTime;
			private String mac;
			private String phoneDesc;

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

			public String getMac() {
				return mac;
			}

			public void setMac(String mac) {
				this.mac = mac;
			}

			public String getPhoneDesc() {
				return phoneDesc;
			}

			public void setPhoneDesc(String phoneDesc) {
				this.phoneDesc = phoneDesc;
			}

		}
	}
}
