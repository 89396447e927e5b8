package com.dallalix.kdmoa.bean.customertimesheet;

/**
 * 工时日历事件，时间为 "yyyy-MM-dd HH:mm"；canEdit 含 "不" 时不可编辑
 */
public class CustomerTimeEveryDayVO {
	private long id;
	private String title;
	private String startTime;
	private String endTime;
	private String canEdit;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getCanEdit() {
		return canEdit;
	}

	public void setCanEdit(String canEdit) {
		this.canEdit = canEdit;
	}
}
