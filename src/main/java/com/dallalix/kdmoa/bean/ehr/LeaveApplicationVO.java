package com.dallalix.kdmoa.bean.ehr;

import java.util.List;

/**
 * 请假申请单
 */
public class LeaveApplicationVO extends EhrApplicationVO {
	private String year; // 年度
	private LeaveTypeVO2 type; // 请假类别
	private List<LeaveApplicationSubListVO> subList; // 请假明细

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public LeaveTypeVO2 getType() {
		return type;
	}

	public void setType(LeaveTypeVO2 type) {
		this.type = type;
	}

	public List<LeaveApplicationSubListVO> getSubList() {
		return subList;
	}

	public void setSubList(List<LeaveApplicationSubListVO> subList) {
		this.subList = subList;
	}
}
