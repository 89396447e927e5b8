package com.dallalix.kdmoa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A tappable search box: a rounded grey bar with a magnifier and the hint "搜索" centred in it. It
 * does no searching itself; the screen opens its search page from the click listener.
 */
public class SearchView extends View {

    private static final String HINT = "搜索";

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private float density;

    public SearchView(Context context) {
        super(context);
        init();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        boxPaint.setColor(Color.parseColor("#EEEEEE"));
        iconPaint.setColor(Color.parseColor("#999999"));
        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeWidth(1.5f * density);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(w, resolveSize((int) (34 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        box.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(box, radius, radius, boxPaint);

        float iconR = 5 * density;
        float gap = 6 * density;
        float textW = textPaint.measureText(HINT);
        float total = iconR * 2 + 3 * density + gap + textW;
        float startX = (getWidth() - total) / 2;
        float cy = getHeight() / 2f;
        float cx = startX + iconR;
        canvas.drawCircle(cx, cy - density, iconR, iconPaint);
        float d = iconR * 0.7f;
        canvas.drawLine(cx + d, cy - density + d, cx + d + 3 * density, cy - density + d + 3 * density, iconPaint);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = cy - (fm.ascent + fm.descent) / 2;
        canvas.drawText(HINT, startX + iconR * 2 + 3 * density + gap, baseline, textPaint);
    }
}
