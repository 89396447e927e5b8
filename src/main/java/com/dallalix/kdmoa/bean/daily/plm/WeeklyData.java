package com.dallalix.kdmoa.bean.daily.plm;

import java.util.List;

/**
 * 研发日报一周的数据：每天的项目工时和每个任务的周备注
 */
public class WeeklyData {
	private List<ProjectData> projectData;
	private List<RemarkData> remarkData;

	public List<ProjectData> getProjectData() {
		return projectData;
	}

	public void setProjectData(List<ProjectData> projectData) {
		this.projectData = projectData;
	}

	public List<RemarkData> getRemarkData() {
		return remarkData;
	}

	public void setRemarkData(List<RemarkData> remarkData) {
		this.remarkData = remarkData;
	}
}
