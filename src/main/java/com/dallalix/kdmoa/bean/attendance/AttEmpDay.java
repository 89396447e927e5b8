package com.dallalix.kdmoa.bean.attendance;

/**
 * 某人某天: 日期, 姓名, 工号; shared by the statistics VOs.
 */
public class AttEmpDay {

	private String calendar; // yyyy-MM-dd
	private String empName;
	private String empCode;

	public String getCalendar() {
		return calendar;
	}

	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public String getEmpCode() {
		return empCode;
	}

	public void setEmpCode(String empCode) {
		this.empCode = empCode;
	}

}
