package com.dallalix.kdmoa.activity.attendance.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

/**
 * Device checks before a punch: each returns true when the device looks like an emulator rather
 * than a real phone.
 */
public class AndroidIDUtils {

    /** No light sensor: real phones have one, most emulators do not. */
    public static boolean notHasLightSensorManager(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager == null || sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
    }

    /** No Bluetooth adapter, or one without a name. */
    public static boolean notHasBlueTooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null || TextUtils.isEmpty(adapter.getName());
    }

    /** Build properties of the SDK emulator or of well-known emulator images. */
    public static boolean isFeatures() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /** An x86 processor (Intel or AMD) or an emulator's hardware in the device's Build values: phones run on ARM. */
    public static boolean checkIsNotRealPhone() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("x86")) {
                return true;
            }
        }
        return Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu") || Build.HARDWARE.contains("vbox86");
    }

    /** The QEMU pipes that exist only inside the emulator. */
    public static boolean checkPipes() {
        String[] pipes = {"/dev/socket/qemud", "/dev/qemu_pipe"};
        for (String pipe : pipes) {
            if (new File(pipe).exists()) {
                return true;
            }
        }
        return false;
    }
}
