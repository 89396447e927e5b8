/*
 * A RelativeLayout that sizes each child as a fraction of its own size. Children inflated from XML
 * receive the inner LayoutParams, which read width and height fractions from styled attributes; an
 * unset fraction defaults to 1. Before each measure pass, those fractions are turned into pixel
 * sizes on the child's params, and then the normal RelativeLayout measuring runs with them.
 */
package com.dallalix.kdmoa.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dallalix.kdmoa.R;

/**
 * 百分比 RelativeLayout
 */
public class PercentRelativeLayout extends RelativeLayout {

    private Context context;

    public PercentRelativeLayout(Context context) {
        this(context, null);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }

    /**
     * 初始化
     */
    private void initView(Context context) {
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        // With no children there is nothing to resize, so measuring is left to RelativeLayout.
        if (childCount <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // These are declared outside the loop. A child whose params are not this LayoutParams
            // keeps its own requested size.
            float percentWidth = 1f;
            float percentHeight = 1f;
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            for (int i = 0; i < getChildCount(); i++) {
                View childView = getChildAt(i);
                ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
                if (layoutParams instanceof LayoutParams) {
                    percentWidth = ((LayoutParams) layoutParams).percentWidth;
                    percentHeight = ((LayoutParams) layoutParams).percentHeight;
                }
                // Only a positive width fraction turns on resizing, but the height fraction is
                // applied as given. For example, a spec size of 1080 with percentWidth 0.5 sets
                // the width to 540. The params are written before super.onMeasure, so
                // RelativeLayout measures the child at these pixel sizes.
                if (layoutParams instanceof LayoutParams && percentWidth > 0) {
                    layoutParams.width = (int) (width * percentWidth);
                    layoutParams.height = (int) (height * percentHeight);
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attr) {
        return new PercentRelativeLayout.LayoutParams(context, attr);
    }

    public class LayoutParams extends RelativeLayout.LayoutParams {

        //比例值
        public float percentWidth;
        public float percentHeight;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.initParams(context, attrs);
        }

        /**
         * 初始化参数
         * @param context
         * @param attrs
         */
        private void initParams(Context context, AttributeSet attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PercentRelativeLayout);
            // Reads entries 0 and 1 of the styleable array; the 1f default makes an unset
            // dimension fill the parent.
            this.percentWidth = typedArray.getFloat(0, 1f);
            this.percentHeight = typedArray.getFloat(1, 1f);
            typedArray.recycle();
        }
    }
}
