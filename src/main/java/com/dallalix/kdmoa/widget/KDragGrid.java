package com.dallalix.kdmoa.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.dallalix.kdmoa.activity.common.DragAdapter2;

/**
 * Grid of the user's home tiles, sorted by long-press and drag. A copy of the pressed cell follows
 * the finger; each time it passes over another cell the adapter moves the item there
 * ({@link DragAdapter2#exchange}), keeping the moved cell hidden until the drop.
 */
public class KDragGrid extends NoScrollGrid {

    private Bitmap dragBitmap;
    private final Paint dragPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int dragPosition = INVALID_POSITION;
    private float downX, downY;
    private float touchX, touchY;
    /** Offset of the finger inside the pressed cell. */
    private float offsetX, offsetY;

    public KDragGrid(Context context) {
        super(context);
        init();
    }

    public KDragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        dragPaint.setAlpha(200);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return startDrag(view, position);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean startDrag(View view, int position) {
        if (!(getAdapter() instanceof DragAdapter2)) {
            return false;
        }
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = view.getDrawingCache();
        if (cache == null) {
            view.setDrawingCacheEnabled(false);
            return false;
        }
        dragBitmap = Bitmap.createBitmap(cache);
        view.setDrawingCacheEnabled(false);

        dragPosition = position;
        offsetX = downX - view.getLeft();
        offsetY = downY - view.getTop();
        touchX = downX;
        touchY = downY;
        ((DragAdapter2) getAdapter()).setShowDropItem(false);
        view.setVisibility(View.INVISIBLE);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragBitmap != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragBitmap == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                touchX = ev.getX();
                touchY = ev.getY();
                int target = pointToPosition((int) touchX, (int) touchY);
                if (target != INVALID_POSITION && target != dragPosition) {
                    ((DragAdapter2) getAdapter()).exchange(dragPosition, target);
                    dragPosition = target;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void stopDrag() {
        DragAdapter2 adapter = (DragAdapter2) getAdapter();
        adapter.setShowDropItem(true);
        adapter.notifyDataSetChanged();
        dragBitmap = null;
        dragPosition = INVALID_POSITION;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, dragPaint);
        }
    }
}
