package com.dallalix.kdmoa.widget.ges;

/**
 * One point of the 3x3 gesture pattern: its centre and radius in the owning view, its index
 * (0-8, the digit it adds to the pattern) and whether the finger has passed over it.
 */
public class GestureLockCycle {

    private float ox;
    private float oy;
    private float r;
    private int num;
    private boolean onTouch;

    public GestureLockCycle(int num) {
        this.num = num;
    }

    void set(float ox, float oy, float r) {
        this.ox = ox;
        this.oy = oy;
        this.r = r;
    }

    public float getOx() {
        return ox;
    }

    public float getOy() {
        return oy;
    }

    public float getR() {
        return r;
    }

    public int getNum() {
        return num;
    }

    public boolean isOnTouch() {
        return onTouch;
    }

    public void setOnTouch(boolean onTouch) {
        this.onTouch = onTouch;
    }

    /** Whether (x, y) lies inside the circle. */
    public boolean isPointIn(float x, float y) {
        float dx = x - ox;
        float dy = y - oy;
        return dx * dx + dy * dy <= r * r;
    }

    /** Lays out 9 cycles in a 3x3 grid centred in a width x height area. */
    static void layout(GestureLockCycle[] cycles, int width, int height, float radiusRatio) {
        float cell = Math.min(width, height) / 3f;
        float left = (width - cell * 3) / 2;
        float top = (height - cell * 3) / 2;
        for (int i = 0; i < cycles.length; i++) {
            float cx = left + cell * (i % 3) + cell / 2;
            float cy = top + cell * (i / 3) + cell / 2;
            cycles[i].set(cx, cy, cell * radiusRatio);
        }
    }

    static GestureLockCycle[] create() {
        GestureLockCycle[] cycles = new GestureLockCycle[9];
        for (int i = 0; i < cycles.length; i++) {
            cycles[i] = new GestureLockCycle(i);
        }
        return cycles;
    }
}
