/*
 * Groups three selectable category lists for applications (leave types, signed-card reasons and
 * travel types), each set and returned as the same list reference with no copying or null check,
 * so a list never set stays null.
 */
package com.dallalix.kdmoa.bean.ehr;

import java.util.List;

/**
 * 申请单类别
 * 
 */
public class EhrDatasVO {
	// 申请请假类别
	private List<LeaveTypeVO> leaveTypes;
	// 申请事由类别
	private List<SignedReasonVO> signedReasons;
	// 申请外出类别
	private List<BusinessTravelTypeVO> businessTypes;

	public List<LeaveTypeVO> getLeaveTypes() {
		return leaveTypes;
	}

	public void setLeaveTypes(List<LeaveTypeVO> leaveTypes) {
		this.leaveTypes = leaveTypes;
	}

	public List<BusinessTravelTypeVO> getBusinessTypes() {
		return businessTypes;
	}

	public void setBusinessTypes(List<BusinessTravelTypeVO> businessTypes) {
		this.businessTypes = businessTypes;
	}

	public List<SignedReasonVO> getSignedReasons() {
		return signedReasons;
	}

	public void setSignedReasons(List<SignedReasonVO> signedReasons) {
		this.signedReasons = signedReasons;
	}

}
