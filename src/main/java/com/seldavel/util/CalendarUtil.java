package com.seldavel.util;

/**
 * 日历文字: Chinese month and weekday names.
 */
public class CalendarUtil {

    private static final String[] MONTHS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};

    private static final String[] WEEKS = {"一", "二", "三", "四", "五", "六", "日"};

    /**
     * @param month Calendar.MONTH value, 0 = 一 ... 11 = 十二
     */
    public static String toMonthChinese(int month) {
        return MONTHS[month];
    }

    /**
     * @param week day of the week counted from Monday, 1 = 一 ... 7 = 日
     */
    public static String toWeekChinese(int week) {
        return WEEKS[week - 1];
    }
}
