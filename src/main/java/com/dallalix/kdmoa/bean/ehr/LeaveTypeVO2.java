package com.dallalix.kdmoa.bean.ehr;

/**
 * 提交请假申请时使用的请假类别（LeaveTypeVO 的不带表映射的副本）
 */
public class LeaveTypeVO2 {
	private String pk;
	private String leaveType;
	private String leaveControl;
	private String leaveName;

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getLeaveType() {
		return leaveType;
	}

	public void setLeaveType(String leaveType) {
		this.leaveType = leaveType;
	}

	public String getLeaveControl() {
		return leaveControl;
	}

	public void setLeaveControl(String leaveControl) {
		this.leaveControl = leaveControl;
	}

	public String getLeaveName() {
		return leaveName;
	}

	public void setLeaveName(String leaveName) {
		this.leaveName = leaveName;
	}
}
