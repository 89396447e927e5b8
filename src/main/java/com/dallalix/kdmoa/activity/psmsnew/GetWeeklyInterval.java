package com.dallalix.kdmoa.activity.psmsnew;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 周区间：给定日期所在的周（周一至周日），格式 "yyyy-MM-dd 00:00:00&yyyy-MM-dd 23:59:59"。
 */
public class GetWeeklyInterval {

	public static String getTimeInterval(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		String begin = new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(calendar.getTime());
		calendar.add(Calendar.DATE, 6);
		String end = new SimpleDateFormat("yyyy-MM-dd 23:59:59").format(calendar.getTime());
		return begin + "&" + end;
	}
}
