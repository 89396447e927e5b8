/*
 * One row of an interview scheme list, with key, point time, scheme and status all kept as strings
 * through plain accessors.
 */
package com.dallalix.kdmoa.bean.ehr;

public class FaceTalkSchemeListVO {

	private String pk;
	private String pointTime;
	private String examSchema;
	/**
	 * status is a String here, while FaceTalkVO holds it as an int.
	 */
	private String status;
	
	public String getPk() {
		return pk;
	}
	public void setPk(String pk) {
		this.pk = pk;
	}
	
	public String getPointTime() {
		return pointTime;
	}
	public void setPointTime(String pointTime) {
		this.pointTime = pointTime;
	}
	public String getExamSchema() {
		return examSchema;
	}
	public void setExamSchema(String examSchema) {
		this.examSchema = examSchema;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
}
