package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

/**
 * Stand-in for the OkGo HTTP library's Callback: convertResponse runs on the request thread; the other
 * methods are called on the main thread.
 */
public interface Callback<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;

    void downloadProgress(Progress progress);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();
}
