package com.seldavel.ui.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.seldavel.ui.R;

/**
 * A ListView whose rows slide sideways: each row layout holds a back view under a front view (ids
 * given by swipeFrontView/swipeBackView). Dragging the front sideways opens the row to show the
 * back; released past half way it stays open, otherwise it slides back. swipeMode limits the
 * directions, swipeOffsetLeft/Right is how much of the front stays in sight when open. Tapping a
 * closed front calls onClickFrontView, tapping an open one closes it. Positions exclude headers.
 */
public class SwipeListView extends ListView {

	public final static int SWIPE_MODE_NONE = 0;
	public final static int SWIPE_MODE_BOTH = 1;
	public final static int SWIPE_MODE_RIGHT = 2;
	public final static int SWIPE_MODE_LEFT = 3;

	private int frontViewId;
	private int swipeMode = SWIPE_MODE_BOTH;
	private float offsetLeft;
	private float offsetRight;
	private long animationTime;
	private int touchSlop;

	private SwipeListViewListener swipeListViewListener;

	private View swipeFront;
	private int swipePosition;
	private float downX;
	private float downY;
	private float startTranslation;
	private boolean swiping;

	private final OnClickListener frontClick = new OnClickListener() {
		@Override
		public void onClick(View front) {
			int position = getPositionForView(front);
			if (position == INVALID_POSITION) {
				return;
			}
			position -= getHeaderViewsCount();
			if (front.getTranslationX() != 0) {
				slideTo(front, position, front.getTranslationX(), 0);
			} else if (swipeListViewListener != null) {
				swipeListViewListener.onClickFrontView(position);
			}
		}
	};

	public SwipeListView(Context context) {
		super(context);
		init(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		animationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
			frontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
			swipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, SWIPE_MODE_BOTH);
			offsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
			offsetRight = a.getDimension(R.styleable.SwipeListView_swipeOffsetRight, 0);
			animationTime = a.getInt(R.styleable.SwipeListView_swipeAnimationTime, (int) animationTime);
			a.recycle();
		}
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A row scrolled away comes back closed.
		setRecyclerListener(new RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				View front = frontViewId == 0 ? null : view.findViewById(frontViewId);
				if (front != null) {
					front.animate().cancel();
					front.setTranslationX(0);
				}
			}
		});
	}

	public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	/** Slides the row at this position shut, if it is open and in sight. */
	public void closeOpenedItem(int position) {
		View child = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		View front = child == null || frontViewId == 0 ? null : child.findViewById(frontViewId);
		if (front != null && front.getTranslationX() != 0) {
			slideTo(front, position, front.getTranslationX(), 0);
		}
	}

	/** Slides every open row in sight shut. */
	public void closeOpenedItems() {
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		for (int i = 0; i < getChildCount(); i++) {
			closeOpenedItem(first + i);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			swiping = false;
			swipeFront = findFront(ev);
			if (swipeFront != null) {
				swipeFront.setOnClickListener(frontClick);
				downX = ev.getX();
				downY = ev.getY();
				startTranslation = swipeFront.getTranslationX();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (swipeFront == null) {
				break;
			}
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				swiping = true;
				swipeFront.animate().cancel();
				// The list and the row stop handling this gesture: no scroll, no click.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (swiping) {
				swipeFront.setTranslationX(clamp(swipeFront, startTranslation + dx));
				return true;
			}
			if (Math.abs(dy) > touchSlop) {
				swipeFront = null;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				finishSwipe(swipeFront, swipePosition);
				swipeFront = null;
				return true;
			}
			swipeFront = null;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** The front view of the adapter row under the touch, or null. */
	private View findFront(MotionEvent ev) {
		if (swipeMode == SWIPE_MODE_NONE || frontViewId == 0) {
			return null;
		}
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		int rows = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (position == INVALID_POSITION || position < getHeaderViewsCount()
				|| position - getHeaderViewsCount() >= rows) {
			return null;
		}
		swipePosition = position - getHeaderViewsCount();
		View child = getChildAt(position - getFirstVisiblePosition());
		return child == null ? null : child.findViewById(frontViewId);
	}

	private float openWidthLeft(View front) {
		return swipeMode == SWIPE_MODE_BOTH || swipeMode == SWIPE_MODE_LEFT ? front.getWidth() - offsetLeft : 0;
	}

	private float openWidthRight(View front) {
		return swipeMode == SWIPE_MODE_BOTH || swipeMode == SWIPE_MODE_RIGHT ? front.getWidth() - offsetRight : 0;
	}

	private float clamp(View front, float translation) {
		return Math.max(-openWidthLeft(front), Math.min(openWidthRight(front), translation));
	}

	private void finishSwipe(View front, int position) {
		float translation = front.getTranslationX();
		float target = 0;
		if (translation < 0 && -translation > openWidthLeft(front) / 2) {
			target = -openWidthLeft(front);
		} else if (translation > 0 && translation > openWidthRight(front) / 2) {
			target = openWidthRight(front);
		}
		slideTo(front, position, startTranslation, target);
	}

	/** Animates the front to the target and reports the row opened or closed when it changed. */
	private void slideTo(View front, final int position, final float from, final float target) {
		front.animate().cancel();
		front.animate().translationX(target).setDuration(animationTime).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (swipeListViewListener == null || target == from) {
					return;
				}
				if (target != 0) {
					swipeListViewListener.onOpened(position, target > 0);
				} else {
					swipeListViewListener.onClosed(position, from > 0);
				}
			}
		}).start();
	}
}
