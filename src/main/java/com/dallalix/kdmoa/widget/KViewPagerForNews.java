/*
 * A ViewPager that only intercepts touches while the static flag in KViewPagerForTopic is true, so
 * a topic pager being dragged inside it keeps the gesture until it releases the flag.
 */
package com.dallalix.kdmoa.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class KViewPagerForNews extends ViewPager {


    public KViewPagerForNews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KViewPagerForNews(Context context) {
        super(context);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return KViewPagerForTopic.getCanBeIntercept() ? super.onInterceptTouchEvent(ev) : false;
    }

}
