package com.seldavel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具. Dates are "yyyy-MM-dd", times "yyyy-MM-dd HH:mm:ss" (toTime also reads
 * "yyyy-MM-dd HH:mm" and a bare date). A text that cannot be read gives null.
 */
public class Util4Date {

    private static final String DATE = "yyyy-MM-dd";
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String[] TIME_READ = {TIME, "yyyy-MM-dd HH:mm", DATE};

    public static String toDateFormat(Date date) {
        return new SimpleDateFormat(DATE).format(date);
    }

    public static String toTimeFormat(Date date) {
        return new SimpleDateFormat(TIME).format(date);
    }

    public static Date toDate(String text) {
        return parse(text, new String[]{DATE});
    }

    public static Date toTime(String text) {
        return parse(text, TIME_READ);
    }

    /** 今天, "yyyy-MM-dd". */
    public static String getToday() {
        return toDateFormat(new Date());
    }

    public static int getThisYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 日期区间比较: true when the ranges b1 to e1 and b2 to e2 overlap; ranges that only touch at an end
     * do not (each end is a toTime text).
     */
    public static boolean comparisonRQ(String b1, String e1, String b2, String e2) {
        long begin1 = toTime(b1).getTime();
        long end1 = toTime(e1).getTime();
        long begin2 = toTime(b2).getTime();
        long end2 = toTime(e2).getTime();
        return begin1 < end2 && begin2 < end1;
    }

    private static Date parse(String text, String[] patterns) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                return format.parse(s);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        Util4Log.w("Util4Date", "unreadable date: " + text);
        return null;
    }
}
