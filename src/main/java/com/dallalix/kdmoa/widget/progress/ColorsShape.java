package com.dallalix.kdmoa.widget.progress;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * A horizontal line, vertically centred, split into equal segments, one per colour.
 */
public class ColorsShape extends Shape {

    private float strokeWidth;
    private int[] colors;

    public ColorsShape(float strokeWidth, int[] colors) {
        this.strokeWidth = strokeWidth;
        this.colors = colors;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float segment = getWidth() / colors.length;
        float y = getHeight() / 2;
        paint.setStrokeWidth(strokeWidth);
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawLine(i * segment, y, (i + 1) * segment, y, paint);
        }
    }
}
