/*
 * An ImageView that writes a string along its diagonal, from the top-left corner to the
 * bottom-right corner, drawn over the image. On the first draw it renders itself into the drawing
 * cache and scans the top row for the first fully transparent pixel; the text size is derived from
 * that pixel's x position. Later draws paint the text in white.
 */
package com.dallalix.kdmoa.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TodoImageView extends ImageView {
	private Path path = null;
	private Paint paint = null;
	private float textSize = 0;
	private boolean invokingGetBitmap = false;
	private String text = "";

	public TodoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TodoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TodoImageView(Context context) {
		super(context);
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The path and paint are built once, from the size the view has at its first draw.
		if (path == null) {
			path = new Path();
			path.moveTo(0, 0);
			path.lineTo(getWidth(), getHeight());
			paint = new Paint();
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(0xFFFFFFFF);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
		}
		// The flag stops re-entry, because getDrawingCache renders the view again and so calls
		// onDraw again.
		if (textSize == 0 && !invokingGetBitmap) {
			invokingGetBitmap = true;
	        setDrawingCacheEnabled(true);
	        Bitmap bitmap = getDrawingCache(true);
	        if (bitmap != null) {
	        	int bWidth = bitmap.getWidth();
	        	for (int i = 0; i < bWidth; i ++) {
	        		int color = bitmap.getPixel(i, 0);
	        		if (color == 0) {
	        			// Dividing by 1.414 (about the square root of 2) and subtracting 4 gives
	        			// the size. For example, a transparent pixel at x = 100 gives 100 / 1.414
	        			// - 4, about 66.7.
	        			textSize = (float)i / 1.414f  - 4;
	        			paint.setTextSize(textSize);
	        			break;
	        		}
	        	}
	        	
	        	// Once a size is found, a redraw is requested and this pass draws no text. If no
	        	// transparent pixel exists, textSize stays 0 and the scan repeats on the next
	        	// draw.
	        	if (textSize != 0) {
	        		setDrawingCacheEnabled(false);
	        		invokingGetBitmap = false;
	        		invalidate();
	        		return;
	        	} else {
	        		bitmap.recycle();
	        	}
	        }
	        setDrawingCacheEnabled(false);
	        invokingGetBitmap = false;
		} else {
			// The negative vertical offset lifts the text 4 px above the diagonal.
			canvas.drawTextOnPath(text, path, 0, -4, paint);
		}
	}
}
