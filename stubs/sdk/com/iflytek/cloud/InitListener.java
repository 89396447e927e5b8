package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's InitListener: told the result code of an engine's set-up.
 */
public interface InitListener {
    void onInit(int code);
}
