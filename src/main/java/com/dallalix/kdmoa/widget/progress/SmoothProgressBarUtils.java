/*
 * Static helper, not instantiable, that wraps a ColorsShape built from the given colours and
 * stroke width in a ShapeDrawable.
 */
package com.dallalix.kdmoa.widget.progress;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

public final class SmoothProgressBarUtils
{
    private SmoothProgressBarUtils()
    {
    }

    public static Drawable generateDrawableWithColors(int[] colors, float strokeWidth)
    {
        // Null or empty colours give null, not a drawable, so callers must check the result.
        if (colors == null || colors.length == 0)
            return null;
        return new ShapeDrawable(new ColorsShape(strokeWidth, colors));
    }
}
