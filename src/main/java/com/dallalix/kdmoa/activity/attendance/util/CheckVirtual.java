package com.dallalix.kdmoa.activity.attendance.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks for fake-location apps, hook frameworks and app-cloning containers before a punch. Each
 * returns true when one is found.
 */
public class CheckVirtual {

    /** Fake-location, hook-framework and app-cloning packages. */
    private static final String[] VIRTUAL_PKGS = {
            "com.lerist.fakelocation",
            "com.txy.anywhere",
            "top.a1024bytes.mockloc.ca.pro",
            "de.robv.android.xposed.installer",
            "com.saurik.substrate",
            "io.va.exposed",
            "com.lbe.parallel.intl",
            "com.excelliance.dualaid",
            "com.qihoo.magic",
            "com.bly.dkplat",
            "com.doubleopen",
            "com.deniu.multi"
    };

    /** Hook libraries that third-party tools load into the app's process. */
    private static final String[] HOOK_MARKS = {"xposedbridge", "substrate", "frida"};

    /** A package's private data directory in a mapped path; group 1 is the package. */
    private static final Pattern DATA_DIR = Pattern.compile("/data/(?:data|user/\\d+)/([\\w.]+)/");

    /** A hook library mapped into this process (third-party code injected). */
    public static boolean checkThreePkg() throws IOException {
        String maps = readMaps().toLowerCase();
        for (String mark : HOOK_MARKS) {
            if (maps.contains(mark)) {
                return true;
            }
        }
        return false;
    }

    /** One of the known fake-location or cloning apps is installed. */
    public static boolean checkPkg(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : VIRTUAL_PKGS) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    /**
     * Files from another package's private data directory are mapped into this process: the app
     * runs inside another app (a cloning container) that loaded it from there.
     */
    public static boolean isRunInVirtual() throws IOException {
        String own = readProcessName();
        int colon = own.indexOf(':');
        if (colon >= 0) {
            own = own.substring(0, colon);
        }
        Matcher m = DATA_DIR.matcher(readMaps());
        while (m.find()) {
            if (!m.group(1).equals(own)) {
                return true;
            }
        }
        return false;
    }

    private static String readProcessName() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/self/cmdline"));
        try {
            String line = reader.readLine();
            if (line == null) {
                return "";
            }
            int end = line.indexOf('\0');
            return end >= 0 ? line.substring(0, end) : line;
        } finally {
            reader.close();
        }
    }

    private static String readMaps() throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }
}
