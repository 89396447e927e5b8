package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old WeChat SDK's WXAPIFactory. There is no WeChat app: the IWXAPI it makes accepts every
 * share request, records it (getSentRequests) and reports it sent.
 */
public class WXAPIFactory {
    private static final List<SendMessageToWX.Req> SENT = new ArrayList<SendMessageToWX.Req>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                synchronized (SENT) {
                    SENT.add(req);
                }
                return true;
            }
        };
    }

    /** The share requests sent so far, oldest first. */
    public static List<SendMessageToWX.Req> getSentRequests() {
        synchronized (SENT) {
            return new ArrayList<SendMessageToWX.Req>(SENT);
        }
    }
}
