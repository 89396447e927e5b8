package com.dallalix.kdmoa.activity.attendance.refreshcall;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one horizontally scrolling content view and adds pull-to-refresh at its left and right
 * ends. When the content cannot scroll further, dragging on pulls a header in from that side; let
 * go after the whole header is shown and it stays while the callback loads, until
 * {@link #onRefreshComplete()}.
 */
public class HorizontalRefreshLayout extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    private static final float DRAG_RATE = 0.5f;
    private static final long ANIM_MS = 250;

    private final RefreshHeader[] headers = new RefreshHeader[2];
    private final View[] headerViews = new View[2];
    private RefreshCallBack refreshCallback;
    private final int touchSlop;

    private View contentView;
    private float downX, downY;
    /** Side being dragged or refreshing, -1 for none. */
    private int side = -1;
    private boolean refreshing;
    private boolean readyToRelease;
    private float offset;
    private ValueAnimator animator;

    public HorizontalRefreshLayout(Context context) {
        this(context, null);
    }

    public HorizontalRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRefreshCallback(RefreshCallBack refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    /** Sets the header of a side: 0 = left, 1 = right. */
    public void setRefreshHeader(RefreshHeader header, int side) {
        if (headerViews[side] != null) {
            removeView(headerViews[side]);
        }
        headers[side] = header;
        View view = header.getView(this);
        headerViews[side] = view;
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
    }

    /** Ends the refresh and slides the header out. */
    public void onRefreshComplete() {
        refreshing = false;
        animateOffset(0);
    }

    private View content() {
        if (contentView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerViews[LEFT] && child != headerViews[RIGHT]) {
                    contentView = child;
                    break;
                }
            }
        }
        return contentView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        // Headers wait just outside the edges; the offset slides them in.
        View l = headerViews[LEFT];
        if (l != null) {
            l.layout(-l.getMeasuredWidth(), 0, 0, height);
        }
        View r = headerViews[RIGHT];
        if (r != null) {
            r.layout(width, 0, width + r.getMeasuredWidth(), height);
        }
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0 && headers[LEFT] != null && !content.canScrollHorizontally(-1)) {
                        startDrag(LEFT, ev.getX());
                        return true;
                    }
                    if (dx < 0 && headers[RIGHT] != null && !content.canScrollHorizontally(1)) {
                        startDrag(RIGHT, ev.getX());
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void startDrag(int side, float x) {
        this.side = side;
        readyToRelease = false;
        downX = x;
        if (animator != null) {
            animator.cancel();
        }
        headers[side].onStart(side, headerViews[side]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (side < 0 || refreshing) {
            return side >= 0;
        }
        int headerWidth = headerViews[side].getWidth();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float pulled = (ev.getX() - downX) * DRAG_RATE;
                offset = side == LEFT ? Math.max(0, pulled) : Math.min(0, pulled);
                applyOffset();
                float percent = headerWidth == 0 ? 0 : Math.abs(offset) / headerWidth;
                if (!readyToRelease && percent >= 1) {
                    readyToRelease = true;
                    headers[side].onReadyToRelease(headerViews[side]);
                } else if (percent < 1) {
                    readyToRelease = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (readyToRelease) {
                    refreshing = true;
                    animateOffset(side == LEFT ? headerWidth : -headerWidth);
                    headers[side].onRefreshing(headerViews[side]);
                    if (refreshCallback != null) {
                        if (side == LEFT) {
                            refreshCallback.onLeftRefreshing();
                        } else {
                            refreshCallback.onRightRefreshing();
                        }
                    }
                } else {
                    animateOffset(0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void animateOffset(float to) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, to);
        animator.setDuration(ANIM_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                applyOffset();
                if (offset == 0 && !refreshing) {
                    side = -1;
                }
            }
        });
        animator.start();
    }

    /** Moves content and headers by the offset and tells the active header how far it is out. */
    private void applyOffset() {
        View content = content();
        if (content != null) {
            content.setTranslationX(offset);
        }
        for (View header : headerViews) {
            if (header != null) {
                header.setTranslationX(offset);
            }
        }
        if (side >= 0 && headers[side] != null) {
            int headerWidth = headerViews[side].getWidth();
            float percent = headerWidth == 0 ? 0 : Math.abs(offset) / headerWidth;
            headers[side].onDragging(percent, offset, headerViews[side]);
        }
    }
}
