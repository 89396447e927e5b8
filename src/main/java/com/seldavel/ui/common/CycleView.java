package com.seldavel.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.seldavel.ui.R;

/**
 * A filled circle in one colour, centred in the view, as large as the shorter side allows.
 * In XML the colour comes from the cycleColor attribute.
 */
public class CycleView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CycleView(Context context) {
		super(context);
		paint.setColor(Color.TRANSPARENT);
	}

	public CycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CycleView);
		paint.setColor(a.getColor(R.styleable.CycleView_cycleColor, Color.TRANSPARENT));
		a.recycle();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = Math.min(w, h) / 2f;
		canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, radius, paint);
	}
}
