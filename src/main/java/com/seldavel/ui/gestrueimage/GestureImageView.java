package com.seldavel.ui.gestrueimage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image to the view, zooms with two fingers (1x to 4x of the fitted
 * size), pans with one and keeps moving after a fling (FlingAnimation). The image stays centred
 * where it is smaller than the view, and its edges never leave the view where it is larger.
 */
public class GestureImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private float fitScale = 1f;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private GestureImageViewListener gestureImageViewListener;

	private Animation animation;
	private long lastFrameTime;
	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			if (animation == null) {
				return;
			}
			long now = System.currentTimeMillis();
			if (animation.update(GestureImageView.this, now - lastFrameTime)) {
				lastFrameTime = now;
				postOnAnimation(this);
			} else {
				animation = null;
			}
		}
	};

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!scaleDetector.isInProgress()) {
					move(-distanceX, -distanceY);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				FlingAnimation fling = new FlingAnimation();
				fling.setVelocityX(velocityX);
				fling.setVelocityY(velocityY);
				fling.setListener(new FlingAnimationListener() {
					@Override
					public void onMove(float x, float y) {
						move(x, y);
					}

					@Override
					public void onComplete() {
					}
				});
				animationStart(fling);
				return true;
			}
		});
	}

	public void setGestureImageViewListener(GestureImageViewListener listener) {
		this.gestureImageViewListener = listener;
	}

	/** Runs an animation frame by frame until its update returns false. */
	public void animationStart(Animation animation) {
		this.animation = animation;
		lastFrameTime = System.currentTimeMillis();
		removeCallbacks(animator);
		postOnAnimation(animator);
	}

	public void animationStop() {
		animation = null;
		removeCallbacks(animator);
	}

	/** The current zoom relative to the fitted size. */
	public float getScale() {
		matrix.getValues(values);
		return values[Matrix.MSCALE_X] / fitScale;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			animationStop();
			if (gestureImageViewListener != null) {
				gestureImageViewListener.onTouch(event.getX(), event.getY());
			}
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/** Fits the whole image into the view, centred. */
	private void fitImage() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		matrix.reset();
		matrix.postScale(fitScale, fitScale);
		matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fitScale) / 2f,
				(getHeight() - d.getIntrinsicHeight() * fitScale) / 2f);
		setImageMatrix(matrix);
	}

	private void zoom(float factor, float focusX, float focusY) {
		float scale = getScale();
		float target = Math.max(1f, Math.min(MAX_ZOOM, scale * factor));
		factor = target / scale;
		matrix.postScale(factor, factor, focusX, focusY);
		keepInBounds();
		if (gestureImageViewListener != null) {
			gestureImageViewListener.onScale(target);
		}
	}

	private void move(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		keepInBounds();
		if (gestureImageViewListener != null) {
			RectF rect = getImageRect();
			if (rect != null) {
				gestureImageViewListener.onPosition(rect.centerX(), rect.centerY());
			}
		}
	}

	private RectF getImageRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	private void keepInBounds() {
		RectF rect = getImageRect();
		if (rect == null) {
			return;
		}
		matrix.postTranslate(correction(rect.left, rect.right, getWidth()), correction(rect.top, rect.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	/** Shift that centres a span smaller than the view, or pulls a larger one back over the edges. */
	private float correction(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
