package com.seldavel.ui.timerpicker2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.seldavel.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A vertical wheel of adapter items: the current item sits in the middle band with its label to the
 * right. Drag or fling to turn it; it settles on an item, and cyclic wheels wrap around.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int TEXT_SIZE_SP = 18;
	private static final int LABEL_GAP_DP = 4;
	private static final int SETTLE_DURATION = 200;

	private static final int MODE_IDLE = 0;
	private static final int MODE_FLING = 1;
	private static final int MODE_SETTLE = 2;

	/** Horizontal offset in px of the item text from the centre; the label follows the text. */
	public int TEXT_PADDING = 0;

	private WheelAdapter adapter;
	private String label = "";
	private boolean cyclic = false;
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint itemPaint;
	private Paint currentPaint;
	private Paint labelPaint;
	private Drawable centerDrawable;
	private int itemHeight;
	private int labelGap;

	private int scrollingOffset;
	private float lastTouchY;
	private VelocityTracker velocityTracker;
	private Scroller scroller;
	private int lastScrollerY;
	private int scrollMode = MODE_IDLE;
	private int minFlingVelocity;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		float textSize = TEXT_SIZE_SP * context.getResources().getDisplayMetrics().scaledDensity;
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(0xFF999999);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint = new Paint(itemPaint);
		currentPaint.setColor(0xFF000000);
		labelPaint = new Paint(currentPaint);
		labelPaint.setTextAlign(Paint.Align.LEFT);
		labelPaint.setTextSize(textSize * 0.8f);
		itemHeight = (int) (textSize * 2);
		labelGap = (int) (LABEL_GAP_DP * density);
		setBackgroundResource(R.drawable.bg_timer_picker_item);
		centerDrawable = context.getResources().getDrawable(R.drawable.bg_timer_picker_current_item);
		scroller = new Scroller(context, new DecelerateInterpolator());
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to the item; listeners hear of a change. Out-of-range indexes wrap on cyclic wheels. */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight();
		if (adapter != null) {
			char[] widest = new char[Math.max(adapter.getMaximumLength(), 1)];
			Arrays.fill(widest, '0');
			width += (int) (currentPaint.measureText(new String(widest)) + labelGap + labelPaint.measureText(label))
					+ 2 * Math.abs(TEXT_PADDING) + 2 * labelGap;
		}
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int centerY = getHeight() / 2;
		float centerX = getWidth() / 2f + TEXT_PADDING;
		centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
		centerDrawable.draw(canvas);

		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float itemCenter = centerY + i * itemHeight + scrollingOffset;
			Paint paint = Math.abs(itemCenter - centerY) < itemHeight / 2f ? currentPaint : itemPaint;
			canvas.drawText(text, centerX, baseline(paint, itemCenter), paint);
		}

		if (label.length() > 0) {
			String current = adapter.getItem(currentItem);
			float textHalf = current == null ? 0 : currentPaint.measureText(current) / 2;
			canvas.drawText(label, centerX + textHalf + labelGap, baseline(labelPaint, centerY), labelPaint);
		}
	}

	private float baseline(Paint paint, float center) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return center - (fm.ascent + fm.descent) / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			scrollMode = MODE_IDLE;
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			doScroll((int) (event.getY() - lastTouchY));
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFlingVelocity) {
				lastScrollerY = 0;
				scrollMode = MODE_FLING;
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
			} else {
				settle();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** Moves the items by delta px (down is positive), stepping the current item each whole item. */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int steps = scrollingOffset / itemHeight;
		int count = getItemsCount();
		int target = currentItem - steps;
		if (!cyclic) {
			if (target < 0) {
				target = 0;
			} else if (target >= count) {
				target = count - 1;
			}
			steps = currentItem - target;
		}
		scrollingOffset -= steps * itemHeight;
		setCurrentItem(target);
		if (!cyclic) {
			// The first and last items go no further than the middle band.
			if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == count - 1 && scrollingOffset < 0)) {
				scrollingOffset = 0;
			}
		}
		invalidate();
	}

	/** Eases the nearest item into the middle band. */
	private void settle() {
		int offset = scrollingOffset;
		int target = 0;
		if (offset > itemHeight / 2) {
			target = itemHeight;
		} else if (offset < -itemHeight / 2) {
			target = -itemHeight;
		}
		if (target - offset == 0) {
			scrollMode = MODE_IDLE;
			return;
		}
		lastScrollerY = 0;
		scrollMode = MODE_SETTLE;
		scroller.startScroll(0, 0, 0, target - offset, SETTLE_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scrollMode == MODE_IDLE) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollerY);
			lastScrollerY = y;
			postInvalidate();
		} else if (scrollMode == MODE_FLING) {
			settle();
		} else {
			scrollMode = MODE_IDLE;
			scrollingOffset = 0;
			invalidate();
		}
	}
}
