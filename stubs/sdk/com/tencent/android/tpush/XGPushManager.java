package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the XinGe push SDK's XGPushManager. There is no push service: registerPush keeps (or makes)
 * a device token in SharedPreferences and unregisterPush drops it; each reports its result to the app's
 * XGPushBaseReceiver by an ACTION_FEEDBACK broadcast.
 */
public class XGPushManager {

    public static void registerPush(Context context) {
        String token = XGPushConfig.getToken(context);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences(XGPushConfig.PREFS, Context.MODE_PRIVATE).edit()
                    .putString(XGPushConfig.KEY_TOKEN, token).commit();
        }
        context.sendBroadcast(feedback(context, "register").putExtra("token", token));
    }

    public static void unregisterPush(Context context) {
        context.getSharedPreferences(XGPushConfig.PREFS, Context.MODE_PRIVATE).edit()
                .remove(XGPushConfig.KEY_TOKEN).commit();
        context.sendBroadcast(feedback(context, "unregister"));
    }

    private static Intent feedback(Context context, String type) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra("feedback_type", type);
        intent.putExtra("code", 0);
        return intent;
    }
}
