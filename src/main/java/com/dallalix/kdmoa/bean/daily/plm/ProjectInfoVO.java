package com.dallalix.kdmoa.bean.daily.plm;

/**
 * 项目信息
 */
public class ProjectInfoVO {
	private String projectName;
	private String projectCode;
	private String productLine; // 产品线

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectCode() {
		return projectCode;
	}

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	public String getProductLine() {
		return productLine;
	}

	public void setProductLine(String productLine) {
		this.productLine = productLine;
	}
}
