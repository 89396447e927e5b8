/*
 * Maps one leave category to the t_leave_type table through the Table, Column and PrimaryKey
 * annotations, with plain string accessors for its key, type, control and name.
 */
package com.dallalix.kdmoa.bean.ehr;

import com.seldavel.ahibernate.annotation.Column;
import com.seldavel.ahibernate.annotation.PrimaryKey;
import com.seldavel.ahibernate.annotation.Table;

/**
 * 请假类别
 * 
 */
@Table(name = "t_leave_type")
public class LeaveTypeVO {
	/**
	 * The annotation names, not the Java field names, give each field's column; pk carries the
	 * primary key marker on type_pk.
	 */
	@Column(name = "type_pk")
	@PrimaryKey
	private String pk;
	@Column(name = "type_type")
	private String leaveType;
	@Column(name = "type_ctrl")
	private String leaveControl;
	@Column(name = "type_name")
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
