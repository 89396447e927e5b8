package com.lzy.okgo.model;

/**
 * Stand-in for the OkGo HTTP library's Response: the converted body of a request (null when it failed)
 * and the failure.
 */
public class Response<T> {
    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
