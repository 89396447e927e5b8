package com.dallalix.kdmoa.bean.attendance;

/**
 * 打卡提交. signType 0 考勤打卡, 1 外勤打卡.
 */
public class AttendanceSubCond {

	private String empCode; // 工号
	private String deptName; // 部门
	private Long ruleId; // 规则id
	private Long signType; // 打卡类型
	private String signAddress; // 地址
	private String detailAddress; // 详细地址
	private String signLatitude; // 纬度
	private String signLongitude; // 经度
	private String remark; // 备注
	private String picPath; // 图片 Base64
	private String os;
	private String mac; // 设备id
	private String phoneDesc; // 手机型号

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

	public Long getRuleId() {
		return ruleId;
	}

	public void setRuleId(Long ruleId) {
		this.ruleId = ruleId;
	}

	public Long getSignType() {
		return signType;
	}

	public void setSignType(Long signType) {
		this.signType = signType;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getPhoneDesc() {
		return phoneDesc;
	}

	public void setPhoneDesc(String phoneDesc) {
		this.phoneDesc = phoneDesc;
	}

}
