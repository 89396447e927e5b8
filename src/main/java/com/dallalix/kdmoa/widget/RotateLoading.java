package com.dallalix.kdmoa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading spinner: two opposite arcs that turn and grow/shrink while started.
 */
public class RotateLoading extends View {

    private static final int FRAME_MS = 16;
    private static final int MIN_SWEEP = 10;
    private static final int MAX_SWEEP = 160;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean started;
    private float angle;
    private float sweep = MIN_SWEEP;
    private boolean growing = true;

    public RotateLoading(Context context) {
        super(context);
        init();
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * density);
    }

    public void start() {
        started = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop() {
        started = false;
        invalidate();
    }

    /** Arc colour (white by default, for dark dialogs). */
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int def = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        float half = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * half;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);
        canvas.drawArc(oval, angle, sweep, false, paint);
        canvas.drawArc(oval, angle + 180, sweep, false, paint);

        angle = (angle + 10) % 360;
        sweep += growing ? 4 : -4;
        if (sweep >= MAX_SWEEP) {
            growing = false;
        } else if (sweep <= MIN_SWEEP) {
            growing = true;
        }
        postInvalidateDelayed(FRAME_MS);
    }
}
