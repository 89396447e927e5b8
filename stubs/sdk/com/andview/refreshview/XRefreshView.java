package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Stand-in for the XRefreshView library's XRefreshView: a vertical container around the list it hosts, with
 * no header or footer drawn. A downward drag while the list is at its top calls onRefresh(true); an upward
 * drag while it is at its bottom calls onLoadMore(false) when load-more is enabled and not complete.
 * startRefresh() calls onRefresh(true) directly, once until stopRefresh().
 */
public class XRefreshView extends LinearLayout {

    public interface XRefreshViewListener {
        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    }

    private XRefreshViewListener listener;
    private boolean pullLoadEnable;
    private boolean loadComplete;
    private boolean moveForHorizontal;
    private int pinnedTime;
    private int preLoadCount;
    private boolean refreshing;
    private boolean loadingMore;

    private final int touchSlop;
    private final int triggerDistance;
    private float downX;
    private float downY;
    private boolean dragging;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setPinnedTime(int time) {
        pinnedTime = time;
    }

    /** When true, a mainly horizontal drag is left to the child. */
    public void setMoveForHorizontal(boolean isForHorizontalMove) {
        moveForHorizontal = isForHorizontalMove;
    }

    public void setPreLoadCount(int count) {
        preLoadCount = count;
    }

    /** True when there is nothing more to load: pulling up then does nothing. */
    public void setLoadComplete(boolean complete) {
        loadComplete = complete;
        if (complete) {
            loadingMore = false;
        }
    }

    /** Ignored while a refresh is running (until stopRefresh), so a listener that calls it again does not loop. */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (listener != null) {
            listener.onRefresh(true);
        }
    }

    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && !(moveForHorizontal && Math.abs(dx) > Math.abs(dy))) {
                    View child = getChildCount() > 0 ? getChildAt(0) : null;
                    boolean atTop = child == null || !child.canScrollVertically(-1);
                    boolean atBottom = child == null || !child.canScrollVertically(1);
                    dragging = (dy > 0 && atTop) || (dy < 0 && atBottom);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                dragging = false;
                if (dy >= triggerDistance) {
                    startRefresh();
                } else if (dy <= -triggerDistance && pullLoadEnable && !loadComplete && !loadingMore && !refreshing) {
                    loadingMore = true;
                    if (listener != null) {
                        listener.onLoadMore(false);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
