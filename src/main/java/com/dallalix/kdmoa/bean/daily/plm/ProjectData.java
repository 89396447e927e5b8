package com.dallalix.kdmoa.bean.daily.plm;

import java.util.List;

/**
 * 研发日报某一天的任务工时；saveOrSubmit "1" 保存，"2" 提交
 */
public class ProjectData {
	private String date;
	private int status;
	private List<Task> tasks;
	private String saveOrSubmit;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<Task> getTasks() {
		return tasks;
	}

	public void setTasks(List<Task> tasks) {
		this.tasks = tasks;
	}

	public String getSaveOrSubmit() {
		return saveOrSubmit;
	}

	public void setSaveOrSubmit(String saveOrSubmit) {
		this.saveOrSubmit = saveOrSubmit;
	}
}
