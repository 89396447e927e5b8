/*
 * Single callback that receives a move as x and y values.
 */
package com.seldavel.ui.gestrueimage;

public interface MoveAnimationListener {

    public void onMove(float x, float y);

}
