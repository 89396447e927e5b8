package com.lzy.okgo.model;

/**
 * Stand-in for the OkGo HTTP library's Progress: how far a download has got, as a fraction 0..1.
 */
public class Progress {
    public float fraction;
}
