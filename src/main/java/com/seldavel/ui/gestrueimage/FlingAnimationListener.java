/*
 * Receives each fling step's displacement and a signal when the fling ends.
 */
package com.seldavel.ui.gestrueimage;

public interface FlingAnimationListener {

    public void onMove(float x, float y);

    public void onComplete();
}
