package com.seldavel.util;

import android.util.Log;

/**
 * 日志工具: android.util.Log with a shared default tag. {@link #TAG} is set by the framework
 * (ActivityManager) and may be null, in which case "seldavel" is used.
 */
public class Util4Log {

    public static String TAG = null;

    private static final String DEFAULT_TAG = "seldavel";

    private static String tag() {
        return TAG == null ? DEFAULT_TAG : TAG;
    }

    private static String tag(String tag) {
        return tag == null ? tag() : tag;
    }

    public static void v(String tag, String msg) {
        Log.v(tag(tag), String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(tag(), String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(tag(), String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag(tag), String.valueOf(msg));
    }

    public static void e(String msg, String detail) {
        Log.e(tag(), msg + " " + detail);
    }

    public static void e(String msg, Throwable e) {
        Log.e(tag(), String.valueOf(msg), e);
    }

    /**
     * 记录异常(含堆栈)
     */
    public static void handleLog(Throwable e) {
        Log.e(tag(), String.valueOf(e), e);
    }

    public static void printInfo(String msg) {
        Log.i(tag(), String.valueOf(msg));
    }

    /**
     * 打印耗时: "msg take time: N ms"; a null tag means the shared TAG.
     */
    public static void printTakeTime(String tag, String msg, long start, long end) {
        Log.i(tag(tag), msg + " take time: " + (end - start) + " ms");
    }
}
