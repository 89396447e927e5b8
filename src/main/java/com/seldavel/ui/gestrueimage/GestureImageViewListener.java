/*
 * Listener contract with three callbacks: position, scale and touch point.
 */
package com.seldavel.ui.gestrueimage;

public interface GestureImageViewListener {

    public void onPosition(float x, float y);

    public void onScale(float scale);

    public void onTouch(float x, float y);

}
