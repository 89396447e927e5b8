package com.dallalix.kdmoa.bean.common;

import java.util.List;

/**
 * 登录用户/通讯录用户. equals and hashCode go by account, so selectors can find a user built again from the database.
 */
public class KUser {

	private String pk;
	private String account; // 账号
	private String password;
	private String name; // 姓名
	private String code; // 工号
	private String py; // 拼音
	private String dept; // 部门名称
	private String deptCode;
	private String fullDeptName;
	private String stationName; // 岗位
	private String stationCode;
	private String email;
	private String mobilePhone;
	private String companyPhone;
	private String checkCode; // 验证码
	private int status; // 1 在职
	private String lastUpdateTime; // yyyy-MM-dd HH:mm:ss
	private DevInfo dev;
	private String sessionId;
	private List<String> modules; // 有权限的模块
	private boolean bind; // 是否已绑定手机

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public String getFullDeptName() {
		return fullDeptName;
	}

	public void setFullDeptName(String fullDeptName) {
		this.fullDeptName = fullDeptName;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getStationCode() {
		return stationCode;
	}

	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getCompanyPhone() {
		return companyPhone;
	}

	public void setCompanyPhone(String companyPhone) {
		this.companyPhone = companyPhone;
	}

	public String getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public DevInfo getDev() {
		return dev;
	}

	public void setDev(DevInfo dev) {
		this.dev = dev;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public List<String> getModules() {
		return modules;
	}

	public void setModules(List<String> modules) {
		this.modules = modules;
	}

	public boolean isBind() {
		return bind;
	}

	public void setBind(boolean bind) {
		this.bind = bind;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof KUser)) return false;
		String other = ((KUser) o).getAccount();
		return account == null ? other == null : account.equals(other);
	}

	@Override
	public int hashCode() {
		return account == null ? 0 : account.hashCode();
	}
}
