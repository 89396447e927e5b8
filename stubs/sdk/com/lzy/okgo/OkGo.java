package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the OkGo HTTP library's OkGo: starts GET requests, run by okhttp3 on one shared client.
 */
public class OkGo {
    static final OkHttpClient CLIENT = new OkHttpClient();

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<T>(CLIENT, url);
    }
}
