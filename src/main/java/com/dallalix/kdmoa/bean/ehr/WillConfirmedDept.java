package com.dallalix.kdmoa.bean.ehr;

/**
 * 待确认的部门（部门绩效考核）
 */
public class WillConfirmedDept {
	private String pk; // 部门主键
	private String deptName; // 部门名称

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
}
