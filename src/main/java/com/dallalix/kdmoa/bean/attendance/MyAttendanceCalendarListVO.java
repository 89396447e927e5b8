package com.dallalix.kdmoa.bean.attendance;

import java.util.List;

/**
 * 外勤打卡记录列表.
 */
public class MyAttendanceCalendarListVO {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	public static class DataBean extends AttSignRecord {
	}
}
