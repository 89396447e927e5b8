package com.dallalix.kdmoa.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line TextView that scrolls (marquee) without needing focus, e.g. long names in list rows.
 */
public class KMarqueTextView extends TextView {

    public KMarqueTextView(Context context) {
        super(context);
        init();
    }

    public KMarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    /** Always "focused", so the marquee runs in every row. */
    @Override
    public boolean isFocused() {
        return true;
    }
}
