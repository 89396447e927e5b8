package com.dallalix.kdmoa.bean.daily.plm;

import java.util.ArrayList;
import java.util.List;

/**
 * 研发日报任务；hours 为 taskTime 这一天的工时，dateFlag 为周一到周日 7 天的状态 "0"-"3"，operate 为 "结项" 或 null
 */
public class Task implements Cloneable {
	private String taskCode;
	private String taskName;
	private String projectName;
	private String projectCode;
	private String operate;
	private String taskTime;
	private String startDate;
	private String endDate;
	private double hours;
	private List<String> dateFlag;

	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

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

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public String getTaskTime() {
		return taskTime;
	}

	public void setTaskTime(String taskTime) {
		this.taskTime = taskTime;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public double getHours() {
		return hours;
	}

	public void setHours(double hours) {
		this.hours = hours;
	}

	public List<String> getDateFlag() {
		return dateFlag;
	}

	public void setDateFlag(List<String> dateFlag) {
		this.dateFlag = dateFlag;
	}

	/**
	 * 复制一份任务（dateFlag 列表也复制），用于把同一任务加到一周的每一天。
	 */
	@Override
	public Task clone() {
		try {
			Task task = (Task) super.clone();
			if (dateFlag != null) {
				task.dateFlag = new ArrayList<String>(dateFlag);
			}
			return task;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
