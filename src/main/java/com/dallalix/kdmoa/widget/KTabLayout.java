/*
 * Builds a segmented row of equally wide text tabs and keeps exactly one selected. initTabs
 * replaces any existing children with one TextView per title, choosing left, middle or right
 * background drawables by position, then selects the first tab. Clicks route through
 * tabPageChanged, which restyles all children and reports the index to the listener.
 */
package com.dallalix.kdmoa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldavel.util.Util4Density;
import com.dallalix.kdmoa.R;

public class KTabLayout extends LinearLayout {

    private OnTabPageChangedListener listener;

    public KTabLayout(Context context) {
        super(context);
        init();
    }

    public KTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.bpm_chart_type);
    }


    /**
     * 初始化栏目
     */
    public void initTabs(final String[] tabList, OnTabPageChangedListener listener) {
        this.listener = listener;
        removeAllViews();
        // 1 dip converted to pixels; tabs leave this gap on top, bottom and left, and only the
        // last tab also keeps it on the right, so neighbours are separated by one gap and the row
        // has an even border.
        int margin = Util4Density.dip2px(getContext(), 1);
        for (int i = 0; i < tabList.length; i++) {
            TextView textView = new TextView(getContext());
            textView.setText(tabList[i]);
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER);
            // With a single title only this branch runs, so that tab gets the left background and
            // no right margin.
            if (i == 0) {
                // Width 0 with weight 1 gives every tab an equal share of the row.
                LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                layoutParams.setMargins(margin, margin, 0, margin);
                textView.setLayoutParams(layoutParams);
                textView.setBackgroundResource(R.drawable.bpm_chart_type_bg_left);
                textView.setTextColor(getResources().getColor(R.color.white));
            } else if (i == tabList.length - 1) {
                LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                layoutParams.setMargins(margin, margin, margin, margin);
                textView.setLayoutParams(layoutParams);
                textView.setBackgroundResource(R.drawable.bpm_chart_type_bg_right);
                textView.setTextColor(getResources().getColor(R.color.blue));
            } else {
                LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                layoutParams.setMargins(margin, margin, 0, margin);
                textView.setLayoutParams(layoutParams);
                textView.setBackgroundResource(R.drawable.bpm_chart_type_bg_middle);
                textView.setTextColor(getResources().getColor(R.color.blue));
            }
            // Copied into a final local so the click listener captures this tab's own index.
            final int index = i;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabPageChanged(index);
                }
            });

            this.addView(textView);
        }
        // Selecting the first tab here also calls the listener once with 0 before any click, so
        // the listener must be ready when initTabs is called.
        tabPageChanged(0);
    }

    /**
     * Casts every child to TextView, relying on initTabs having added all of them. The selected
     * tab is disabled so it ignores further clicks and gets white text; the others are enabled and
     * blue.
     */
    private void tabPageChanged(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView textView = (TextView) getChildAt(i);
            if (i == position) {
                textView.setEnabled(false);
                textView.setTextColor(getResources().getColor(R.color.white));
            } else {
                textView.setEnabled(true);
                textView.setTextColor(getResources().getColor(R.color.blue));
            }
        }
        listener.OnTabPageChanged(position);
    }


    public interface OnTabPageChangedListener {
        public void OnTabPageChanged(int position);
    }
}
