package com.dallalix.kdmoa.bean.attendance;

import java.util.List;

/**
 * 正常/异常人员列表 (the absence list is spelled attWQAbenceVOList).
 */
public class AttendanceWQVO {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	public static class DataBean {

		private List<AttWQVOBean> attWQNormalVOList;
		private List<AttWQVOBean> attWQAbenceVOList;

		public List<AttWQVOBean> getAttWQNormalVOList() {
			return attWQNormalVOList;
		}

		public void setAttWQNormalVOList(List<AttWQVOBean> attWQNormalVOList) {
			this.attWQNormalVOList = attWQNormalVOList;
		}

		public List<AttWQVOBean> getAttWQAbenceVOList() {
			return attWQAbenceVOList;
		}

		public void setAttWQAbenceVOList(List<AttWQVOBean> attWQAbenceVOList) {
			this.attWQAbenceVOList = attWQAbenceVOList;
		}

		public static class AttWQVOBean extends AttEmpDay {

			private String deptName;
			private String status;

			public String getDeptName() {
				return deptName;
			}

			public void setDeptName(String deptName) {
				this.deptName = deptName;
			}

			public String getStatus() {
				return status;
			}

			public void setStatus(String status) {
				this.status = status;
			}

		}
	}
}
