/*
 * A ViewPager that negotiates gestures with an enclosing KViewPagerForNews through a static flag
 * shared by all instances. It clears the flag when a touch starts or moves so the outer pager
 * stops intercepting. It sets the flag again on release or cancel, and during a horizontal drag
 * past either end, so the outer pager can take over.
 */
package com.dallalix.kdmoa.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class KViewPagerForTopic extends ViewPager {

    private float mLastMotionX;
    private float mLastMotionY;
    private static boolean canBeIntercept = true;


    public KViewPagerForTopic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KViewPagerForTopic(Context context) {
        super(context);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // ACTION_DOWN records the start point and falls through to ACTION_MOVE, so a new touch
            // also clears the flag.
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = (int) ev.getX();
                mLastMotionY = (int) ev.getY();
            case MotionEvent.ACTION_MOVE:
                setCanBeIntercept(false);
                break;
            case MotionEvent.ACTION_UP:
                setCanBeIntercept(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                setCanBeIntercept(true);
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() ==
                MotionEvent.ACTION_CANCEL) {
            setCanBeIntercept(true);
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Measured from the point stored at ACTION_DOWN in onInterceptTouchEvent, not from the
            // previous move.
            float diffX = ev.getX() - mLastMotionX;

            float diffY = ev.getY() - mLastMotionY;

            // Only a mostly horizontal drag is judged; e.g. diffX=12, diffY=3 on page 0 sets the
            // flag and returns false, handing the swipe to the outer pager.
            if (Math.abs(diffX) > Math.abs(diffY)) {

                //当为子View向右滑动到头的时候，将事件交给父容器处理。

                if (diffX > 5 && getCurrentItem() == 0) {

                    setCanBeIntercept(true);
                    return false;

                } else if (diffX < -5 && getCurrentItem() == getAdapter().getCount() - 1) {
                    setCanBeIntercept(true);
                    return false;
                } else {
                    setCanBeIntercept(false);
                    //由子View处理滚动事件。
                    return true;

                }
            }
        }
        return handled;
    }

    public static void setCanBeIntercept(boolean canBeIntercept) {
        KViewPagerForTopic.canBeIntercept = canBeIntercept;
    }

    public static boolean getCanBeIntercept() {
        return KViewPagerForTopic.canBeIntercept;
    }
}
