package com.dallalix.kdmoa.bean.attendance;

/**
 * 一条打卡记录 (考勤或外勤), shared by the attendance VOs.
 */
public class AttSignRecord {

	private Long id;
	private String empCode;
	private String empName;
	private String signDate; // yyyy-MM-dd HH:mm:ss
	private String signLatitude;
	private String signLongitude;
	private String signAddress;
	private String detailAddress;
	private String picPath;
	private String remark;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getEmpCode() {
		return empCode;
	}

	public void setEmpCode(String empCode) {
		this.empCode = empCode;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public String getSignDate() {
		return signDate;
	}

	public void setSignDate(String signDate) {
		this.signDate = signDate;
	}

	public String getSignLatitude() {
		return signLatitude;
	}

	public void setSignLatitude(String signLatitude) {
		this.signLatitude = signLatitude;
	}

	public String getSignLongitude() {
		return signLongitude;
	}

	public void setSignLongitude(String signLongitude) {
		this.signLongitude = signLongitude;
	}

	public String getSignAddress() {
		return signAddress;
	}

	public void setSignAddress(String signAddress) {
		this.signAddress = signAddress;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
