/*
 * Reports whether a package is installed by asking PackageManager for its ApplicationInfo; a null
 * or empty name gives false without a lookup, and NameNotFoundException becomes false.
 */
package com.dallalix.kdmoa.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 检测应用安装状态
 *
 */
public class KInstallHelper {

    /**
     * 检测APP应用是否已安装
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 测试是否安装应用
     */
    public static boolean isPkgInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            // Flag 0 requests no extra metadata; only presence matters.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

}
