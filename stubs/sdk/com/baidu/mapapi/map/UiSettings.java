package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's UiSettings: keeps the gesture switch (the stand-in map has no gestures).
 */
public class UiSettings {
    private boolean allGesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
