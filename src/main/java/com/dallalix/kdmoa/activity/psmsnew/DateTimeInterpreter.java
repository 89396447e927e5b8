/*
 * Declares how a calendar view turns dates, hours and weekdays into display text.
 */
package com.dallalix.kdmoa.activity.psmsnew;

import java.util.Calendar;

/**
 * 解析日期和时间
 */
public interface DateTimeInterpreter {
	public String interpretDate(Calendar date);
	public String interpretTime(int hour);
	public String interpretWeek(int dayofweek);
	public String interpretWeekly(Calendar date);

}
