/*
 * Receives a zoom level with an x, y point, plus a completion signal.
 */
package com.seldavel.ui.gestrueimage;

public interface ZoomAnimationListener {
    public void onZoom(float zoom, float x, float y);

    public void onComplete();
}
