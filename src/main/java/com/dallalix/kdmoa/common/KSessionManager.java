package com.dallalix.kdmoa.common;

import android.content.Context;

import com.seldavel.util.Util4Des;
import com.seldavel.util.Util4File;
import com.seldavel.util.Util4Json;
import com.seldavel.util.Util4Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 业务对象以类名为文件名，加密后保存到私有文件中
 */
@SuppressWarnings("unchecked")
public class KSessionManager {
    /**
     * Serializes the object to JSON, encrypts it and writes it to a private file named after its
     * simple class name plus ".session". Each save replaces the earlier file for that class.
     * Classes with the same simple name in different packages share one file. A null object or any
     * failure is only logged.
     */
    public static void saveSession(Object object, Context context) {
        if (object != null) {
            try {
                String session = Util4Json.toJson(object);
                String encryptedSession = Util4Des.encrypt(session, "CHANGEME");
                FileOutputStream fos = context.openFileOutput(object.getClass().getSimpleName() + suffix, Context.MODE_PRIVATE);
                Util4File.saveString(fos, encryptedSession);
                Util4Log.i(TAG, "Save Session success: " + object.getClass().getSimpleName());
            } catch (Exception e) {
                Util4Log.i(TAG, "Save Session fail: " + e.getMessage());
            }
        } else {
            Util4Log.i(TAG, "Save Session fail: the object is null");
        }
    }

    private static final String suffix = ".session";
    private static final String TAG = "KDMOA-Session";

    /**
     * Returns null when the file is missing, cannot be decrypted or parsed, or decrypts to an
     * empty string. Every exception is logged as "not found", whatever its cause.
     */
    public static <T> T restoreSession(Context context, Class<?> c) {
        long l = System.currentTimeMillis();
        try {
            FileInputStream fis = context.openFileInput(c.getSimpleName() + suffix);
            String encryptedSession = Util4File.getString(fis);
            String session = Util4Des.decrypt(encryptedSession, "CHANGEME");
            if (session != null && !session.equals("")) {
                Object object = Util4Json.toObject(session, c);
                long ll = System.currentTimeMillis();
                if (object != null) {
                    Util4Log.i(TAG, "Restore Session in " + (ll - l) + " ms");
                } else {
                    Util4Log.i(TAG, "Restore Session return null");
                    return (T) object;
                }
                return (T) object;
            }
        } catch (Exception e) {
            Util4Log.i(TAG, c.getSimpleName() + suffix + " was not found");
        }
        return null;
    }

    /**
     * Deletes every private file ending in ".session", so all saved sessions go, whatever their
     * class.
     */
    public static void clear(Context context) {
        String[] fs = context.fileList();
        for (String f : fs) {
            if (f.endsWith(suffix)) {
                context.deleteFile(f);
                Util4Log.i(TAG, "Remove Session -> " + f);
            }
        }
        Util4Log.i(TAG, "Remove All Sessions...");
    }
}
