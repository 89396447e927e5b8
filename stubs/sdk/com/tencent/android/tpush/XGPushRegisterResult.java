package com.tencent.android.tpush;

/**
 * Stand-in for the XinGe push SDK's XGPushRegisterResult: the device token a registration got.
 */
public class XGPushRegisterResult {
    private final String token;

    public XGPushRegisterResult(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
