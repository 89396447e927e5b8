package com.dallalix.kdmoa.bean.attendance;

/**
 * 外勤记录翻页查询: 以 id 为锚, type left 更早 / right 更新.
 */
public class MyAttendanceCardWQCond {

	private Long id;
	private String empCode;
	private String pageSize;
	private String type;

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

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
