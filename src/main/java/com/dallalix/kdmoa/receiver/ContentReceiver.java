package com.dallalix.kdmoa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class ContentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Settings.canDrawOverlays exists only from API 23. Below that level, and without overlay
        // permission, nothing is sent. FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach
        // receivers in packages that are in the stopped state.
        if(Build.VERSION.SDK_INT>=23){
            if (Settings.canDrawOverlays(context)) {
                Intent i = new Intent();
                i.setAction("android.intent.action.PHONE_STATE");
                i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                context.sendBroadcast(i);
            }
        }

    }
}
