/*
 * Decays a fling velocity into per-frame moves, passing each move and the end of the fling to an
 * optional FlingAnimationListener.
 */
package com.seldavel.ui.gestrueimage;

public class FlingAnimation implements Animation {

    private float velocityX;
    private float velocityY;

    /**
     * Each update multiplies both velocities by this, no matter how much time has passed.
     */
    private float factor = 0.95f;

    private float threshold = 10;

    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView view, long duration) {
        // Distance is velocity per second times elapsed milliseconds, e.g. a velocity of 1000 over
        // 16 ms moves 16.
        float x = (velocityX * (duration / 1000f));
        float y = (velocityY * (duration / 1000f));

        velocityX *= factor;
        velocityY *= factor;

        // Ends as soon as either axis drops to the threshold or below.
        boolean finished = !(Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold);

        if (listener != null) {
            listener.onMove(x, y);

            if (finished) {
                listener.onComplete();
            }
        }

        // Returns true while the fling should continue.
        return !finished;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }

}
