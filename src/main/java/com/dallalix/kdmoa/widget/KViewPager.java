package com.dallalix.kdmoa.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dallalix.kdmoa.widget.attachment.AttachmentView;

/**
 * ViewPager for zoomable AttachmentView pages: after the DOWN it takes over a gesture only when the
 * page says so (AttachmentView.canIntercept, set once a pan reaches the image's edge), so panning a
 * zoomed image does not turn the page.
 */
public class KViewPager extends ViewPager {

    public KViewPager(Context context) {
        super(context);
    }

    public KViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if ((ev.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN && !AttachmentView.canIntercept) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
