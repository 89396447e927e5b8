package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Stand-in for the OkGo HTTP library's GetRequest: a GET with headers, executed by okhttp3 on a background
 * thread; the callback's results come on the main thread (onSuccess or onError, then onFinish).
 */
public class GetRequest<T> {
    private final OkHttpClient client;
    private final Request.Builder builder;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GetRequest(OkHttpClient client, String url) {
        this.client = client;
        this.builder = new Request.Builder().url(url).get();
    }

    public GetRequest<T> headers(String name, String value) {
        builder.header(name, value);
        return this;
    }

    public void execute(final Callback<T> callback) {
        final Request request = builder.build();
        new Thread() {
            @Override
            public void run() {
                Response<T> result;
                boolean ok = false;
                try {
                    okhttp3.Response rsp = client.newCall(request).execute();
                    try {
                        if (!rsp.isSuccessful()) {
                            throw new IOException("HTTP " + rsp.code() + " " + rsp.message());
                        }
                        result = new Response<T>(callback.convertResponse(rsp), null);
                        ok = true;
                    } finally {
                        rsp.close();
                    }
                } catch (Throwable e) {
                    result = new Response<T>(null, e);
                }
                final Response<T> response = result;
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (success) {
                                callback.onSuccess(response);
                            } else {
                                callback.onError(response);
                            }
                        } finally {
                            callback.onFinish();
                        }
                    }
                });
            }
        }.start();
    }
}
