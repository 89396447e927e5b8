package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for the XinGe push SDK's XGPushConfig: reads the device token XGPushManager.registerPush stored
 * (null when not registered).
 */
public class XGPushConfig {
    static final String PREFS = "xg_push_stub";
    static final String KEY_TOKEN = "token";

    public static String getToken(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
    }
}
