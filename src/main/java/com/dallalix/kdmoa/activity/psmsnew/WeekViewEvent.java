package com.dallalix.kdmoa.activity.psmsnew;

import java.util.Calendar;

/**
 * One event shown in {@link WeekDayView}: id, title, start and end time, and its colour.
 */
public class WeekViewEvent {

	private long id;
	private String name;
	private Calendar startTime;
	private Calendar endTime;
	private int color;

	public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
		this.id = id;
		this.name = name;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
