package com.dallalix.kdmoa.bean.common;

/**
 * 部门. equals and hashCode go by code.
 */
public class KDept {

	private String id;
	private String name;
	private String fullName;
	private String code;
	private String parentCode;
	private int status; // 1 有效
	private String ehrCode;
	private String ehrPkDept;
	private int ver; // 部门数据版本
	private int childCount; // 下级部门数

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getEhrCode() {
		return ehrCode;
	}

	public void setEhrCode(String ehrCode) {
		this.ehrCode = ehrCode;
	}

	public String getEhrPkDept() {
		return ehrPkDept;
	}

	public void setEhrPkDept(String ehrPkDept) {
		this.ehrPkDept = ehrPkDept;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof KDept)) return false;
		String other = ((KDept) o).getCode();
		return code == null ? other == null : code.equals(other);
	}

	@Override
	public int hashCode() {
		return code == null ? 0 : code.hashCode();
	}
}
