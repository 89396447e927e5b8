package com.dallalix.kdmoa.bean.ehr;

/**
 * 考勤异常记录，日期为 "yyyy-MM-dd[ HH:mm:ss]"
 */
public class EhrExceptionsVO {
	private String beginDate;
	private String endDate;
	private String exceptionDesc; // 异常说明

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getExceptionDesc() {
		return exceptionDesc;
	}

	public void setExceptionDesc(String exceptionDesc) {
		this.exceptionDesc = exceptionDesc;
	}
}
