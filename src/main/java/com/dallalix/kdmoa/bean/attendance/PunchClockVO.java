package com.dallalix.kdmoa.bean.attendance;

import java.util.List;

/**
 * 当天考勤信息: 考勤/外勤规则, 班别和打卡记录.
 */
public class PunchClockVO {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	public static class DataBean {

		private AttConfigKQVOBean attConfigKQVO; // 考勤规则
		private AttConfigWQVOBean attConfigWQVO; // 外勤规则
		private AttShiftVOBean attShiftVO; // 班别
		private List<AttSignZDVOListBean> attSignZDVOList; // 考勤打卡记录
		private List<AttSignWQVOListBean> attSignWQVOList; // 外勤打卡记录

		public AttConfigKQVOBean getAttConfigKQVO() {
			return attConfigKQVO;
		}

		public void setAttConfigKQVO(AttConfigKQVOBean attConfigKQVO) {
			this.attConfigKQVO = attConfigKQVO;
		}

		public AttConfigWQVOBean getAttConfigWQVO() {
			return attConfigWQVO;
		}

		public void setAttConfigWQVO(AttConfigWQVOBean attConfigWQVO) {
			this.attConfigWQVO = attConfigWQVO;
		}

		public AttShiftVOBean getAttShiftVO() {
			return attShiftVO;
		}

		public void setAttShiftVO(AttShiftVOBean attShiftVO) {
			this.attShiftVO = attShiftVO;
		}

		public List<AttSignZDVOListBean> getAttSignZDVOList() {
			return attSignZDVOList;
		}

		public void setAttSignZDVOList(List<AttSignZDVOListBean> attSignZDVOList) {
			this.attSignZDVOList = attSignZDVOList;
		}

		public List<AttSignWQVOListBean> getAttSignWQVOList() {
			return attSignWQVOList;
		}

		public void setAttSignWQVOList(List<AttSignWQVOListBean> attSignWQVOList) {
			this.attSignWQVOList = attSignWQVOList;
		}

		public static class AttConfigKQVOBean {

			private Long id;
			private List<AttLocVOListBean> attLocVOList; // 定位点

			public Long getId() {
				return id;
			}

			public void setId(Long id) {
				this.id = id;
			}

			public List<AttLocVOListBean> getAttLocVOList() {
				return attLocVOList;
			}

			public void setAttLocVOList(List<AttLocVOListBean> attLocVOList) {
				this.attLocVOList = attLocVOList;
			}

			public static class AttLocVOListBean {

				private String locName;
				private String signLatitude;
				private String signLongitude;
				private int attenceScope; // 签到允许范围(米)

				public String getLocName() {
					return locName;
				}

				public void setLocName(String locName) {
					this.locName = locName;
				}

				public String getSignLatitude() {
					return signLatitude;
				}

				public void setSignLatitude(String signLatitude) {
					this.signLatitude = signLatitude;
				}

				public String getSignLongitude() {
					return signLongitude;
				}

				public void setSignLongitude(String signLongitude) {
					this.signLongitude = signLongitude;
				}

				public int getAttenceScope() {
					return attenceScope;
				}

				public void setAttenceScope(int attenceScope) {
					this.attenceScope = attenceScope;
				}

			}
		}

		public static class AttConfigWQVOBean {

			private Long id;
			private int gpsScope;
			private int takePhoto; // 0 必须拍照

			public Long getId() {
				return id;
			}

			public void setId(Long id) {
				this.id = id;
			}

			public int getGpsScope() {
				return gpsScope;
			}

			public void setGpsScope(int gpsScope) {
				this.gpsScope = gpsScope;
			}

			public int getTakePhoto() {
				return takePhoto;
			}

			public void setTakePhoto(int takePhoto) {
				this.takePhoto = takePhoto;
			}

		}

		public static class AttShiftVOBean {

			private String shiftType; // GX 公休
			private String beginTime;
			private String endTime;

			public String getShiftType() {
				return shiftType;
			}

			public void setShiftType(String shiftType) {
				this.shiftType = shiftType;
			}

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

		}

		public static class AttSignZDVOListBean extends AttSignRecord {

			private String beginTime; // 上班时间
			private String endTime; // 下班时间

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

		}

		public static class AttSignWQVOListBean extends AttSignRecord {
		}
	}
}
