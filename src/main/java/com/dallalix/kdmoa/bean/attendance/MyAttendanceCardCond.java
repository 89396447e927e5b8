package com.dallalix.kdmoa.bean.attendance;

/**
 * 个人考勤日历查询条件 (yyyy-MM-dd).
 */
public class MyAttendanceCardCond {

	private String empCode;
	private String startStr;
	private String endStr;

	public String getEmpCode() {
		return empCode;
	}

	public void setEmpCode(String empCode) {
		this.empCode = empCode;
	}

	public String getStartStr() {
		return startStr;
	}

	public void setStartStr(String startStr) {
		this.startStr = startStr;
	}

	public String getEndStr() {
		return endStr;
	}

	public void setEndStr(String endStr) {
		this.endStr = endStr;
	}

}
