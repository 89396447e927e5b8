package com.dallalix.kdmoa.bean.attendance;

/**
 * 考勤信息查询条件.
 */
public class PunchClockCond {

	private String empCode; // 工号
	private String deptName; // 部门

	public String getEmpCode() {
		return empCode;
	}

	public void setEmpCode(String empCode) {
		this.empCode = empCode;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

}
