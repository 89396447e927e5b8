package com.dallalix.kdmoa.widget.ges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small 3x3 preview of a gesture pattern: the cycles set "on touch" are drawn filled.
 */
public class GestureLockViewSmall extends View {

    private final GestureLockCycle[] cycles = GestureLockCycle.create();
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint touchedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GestureLockViewSmall(Context context) {
        super(context);
        init();
    }

    public GestureLockViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        normalPaint.setStyle(Paint.Style.STROKE);
        normalPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        normalPaint.setColor(Color.parseColor("#999999"));
        touchedPaint.setStyle(Paint.Style.FILL);
        touchedPaint.setColor(Color.parseColor("#3399FF"));
    }

    public GestureLockCycle[] getCycles() {
        return cycles;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int def = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        GestureLockCycle.layout(cycles, w, h, 0.25f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (GestureLockCycle c : cycles) {
            canvas.drawCircle(c.getOx(), c.getOy(), c.getR(), c.isOnTouch() ? touchedPaint : normalPaint);
        }
    }
}
