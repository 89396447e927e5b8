package com.dallalix.kdmoa.widget;

import android.os.Environment;

/**
 * File helpers for widgets.
 */
public class FileUtil {

    /** Whether external storage is mounted and writable. */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
