package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the XinGe push SDK's XGPushBaseReceiver: the base of the app's push receiver. onReceive
 * hands a broadcast on to the callbacks:
 * ACTION_PUSH_MESSAGE with extras "content", "custom_content" goes to onTextMessage;
 * ACTION_FEEDBACK with extra "feedback_type" "register" (extras "code", "token") goes to onRegisterResult,
 * "unregister" (extra "code") to onUnregisterResult. XGPushManager sends the feedback broadcasts.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PUSH_MESSAGE.equals(action)) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("content"),
                    intent.getStringExtra("custom_content")));
        } else if (ACTION_FEEDBACK.equals(action)) {
            String type = intent.getStringExtra("feedback_type");
            int code = intent.getIntExtra("code", 0);
            if ("register".equals(type)) {
                onRegisterResult(context, code, new XGPushRegisterResult(intent.getStringExtra("token")));
            } else if ("unregister".equals(type)) {
                onUnregisterResult(context, code);
            }
        }
    }

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onSetAccountResult(Context context, int errorCode, String accountName);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String accountName);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
