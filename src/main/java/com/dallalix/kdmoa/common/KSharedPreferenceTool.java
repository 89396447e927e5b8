package com.dallalix.kdmoa.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sp工具类，字符和boolean等数据可以用
 */

public class KSharedPreferenceTool {
    /**
     * All methods read and write this single preferences file.
     */
    private static String sharedFilename = "GlobalData";

    /**
     * get string data by key
     */
    public static String getStringData(Context mContext, String key) {
        SharedPreferences sp = mContext.getSharedPreferences(sharedFilename,
                Context.MODE_PRIVATE);
        // A missing key reads as an empty string, never null.
        String s = sp.getString(key, "");

        return s;
    }

    /**
     * 通过key拿到SP里的boolean数据
     */
    public static boolean getBooleanData(Context mContext, String key) {
        SharedPreferences sp = mContext.getSharedPreferences(sharedFilename,
                Context.MODE_PRIVATE);
        // A missing key reads as true, so a flag counts as on until false is saved for it.
        boolean b = sp.getBoolean(key, true);

        return b;
    }

    /**
     * save string data by key
     */
    public static void saveStringData(Context mContext, String key, String data) {
        SharedPreferences sp = mContext.getSharedPreferences(sharedFilename,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, data);
        // commit() writes synchronously on the calling thread.
        edit.commit();
    }

    /**
     * save boolean data by key
     */
    public static void saveBooleanData(Context mContext, String key, boolean data) {
        SharedPreferences sp = mContext.getSharedPreferences(sharedFilename,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, data);
        edit.commit();
    }

    /**
     * 通过key删除SP里的数据
     */
    public static void clearStringData(Context mContext, String key) {
        SharedPreferences sp = mContext.getSharedPreferences(sharedFilename, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Removes the key whatever type its value has.
        edit.remove(key);
        edit.commit();
    }
}
