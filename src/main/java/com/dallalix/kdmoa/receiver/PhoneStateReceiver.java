package com.dallalix.kdmoa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.dallalix.kdmoa.activity.widget.OverlayView;

/**
 * Shows an overlay while the phone rings and hides it when a call is answered, dialled or ended.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    private static final Object monitor = new Object();
    // Incremented on every close so that a show still pending from an earlier ringing is skipped.
    private static int closeCount = 0;
    private TelephonyManager telMgr = null;

    @Override
    public void onReceive(final Context ctx, Intent intent) {
        // Can be null. In that case no overlay is shown.
        final String number = intent.getStringExtra("incoming_number");
        getResultData();

        telMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        switch (telMgr.getCallState()) {
            case TelephonyManager.CALL_STATE_IDLE:
                //如果当前为空闲状态，关闭悬浮窗
                synchronized (monitor) {
                    closeCount++;
                    closeWindow(ctx);
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                //状态：响铃
                //悬浮窗操作
                if (number != null && number.length() == 11) {
                    // Only 11-character numbers get an overlay. The 100 ms delay is posted to the
                    // looper of the receiving thread. The show is skipped if a close happened
                    // in the meantime.
                    synchronized (monitor) {
                        final int closeSeen = closeCount;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (monitor) {
                                    if (closeSeen == closeCount) {
                                        // 60 is passed as the overlay's percentage of the screen.
                                        showWindow(ctx, number, 60);
                                    }
                                }
                            }
                        },100);
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //状态：接听或播出
                synchronized (monitor) {
                    closeCount++;
                    closeWindow(ctx);
                }
                break;
            default:
                break;
        }
    }

    private void showWindow(Context ctx, String name, int percentScreen) {
        OverlayView.show(ctx, name, percentScreen);
    }

    private void closeWindow(Context ctx) {
        OverlayView.hide(ctx);
    }
}
