package com.seldavel.util;

import android.util.Log;

/**
 * 长日志输出: logcat cuts a line at about 4k, so long text (e.g. a page's HTML) is written in
 * pieces of at most 3000 characters under the same tag.
 */
public class LogUtil {

    private static final int MAX_LENGTH = 3000;

    public static void d(String tag, String msg) {
        if (msg == null) {
            Log.d(tag, "null");
            return;
        }
        for (int start = 0; start < msg.length(); start += MAX_LENGTH) {
            Log.d(tag, msg.substring(start, Math.min(msg.length(), start + MAX_LENGTH)));
        }
    }
}
