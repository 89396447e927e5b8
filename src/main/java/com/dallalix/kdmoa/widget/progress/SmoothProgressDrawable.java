package com.dallalix.kdmoa.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Indeterminate horizontal progress: a few line sections run from left to right, their spacing
 * shaped by the interpolator. Use it as a ProgressBar's indeterminate drawable; the bar starts and
 * stops it.
 */
public class SmoothProgressDrawable extends Drawable implements Animatable {

    private static final long FRAME_MS = 16;
    private static final int SECTIONS = 4;
    private static final float SPEED = 0.01f;

    private final Interpolator interpolator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float offset;
    private boolean running;

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            offset += SPEED;
            if (offset >= 1f / SECTIONS) {
                offset -= 1f / SECTIONS;
            }
            scheduleSelf(updater, SystemClock.uptimeMillis() + FRAME_MS);
            invalidateSelf();
        }
    };

    private SmoothProgressDrawable(Interpolator interpolator, int color, float strokeWidth) {
        this.interpolator = interpolator;
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float y = b.centerY();
        float width = b.width();
        float sectionLen = 1f / SECTIONS;
        for (int i = 0; i <= SECTIONS; i++) {
            float start = i * sectionLen + offset - sectionLen;
            float end = start + sectionLen * 0.6f;
            float from = interpolator.getInterpolation(clamp(start));
            float to = interpolator.getInterpolation(clamp(end));
            if (to <= from) {
                continue;
            }
            canvas.drawLine(b.left + from * width, y, b.left + to * width, y, paint);
        }
    }

    private static float clamp(float v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        scheduleSelf(updater, SystemClock.uptimeMillis() + FRAME_MS);
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(updater);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {

        private Interpolator interpolator = new AccelerateInterpolator();
        private final int color = Color.parseColor("#33B5E5");
        private final float strokeWidth;

        public Builder(Context context) {
            strokeWidth = 4 * context.getResources().getDisplayMetrics().density;
        }

        public Builder interpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public SmoothProgressDrawable build() {
            return new SmoothProgressDrawable(interpolator, color, strokeWidth);
        }
    }
}
