/*
 * Binds a value to an Android view according to the view's type. Text views get the value as a
 * string, and image views load it as an image URI through Universal Image Loader.
 */
package com.seldavel.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class Util4View {

    /**
     * 将值设置给相应的view
     *
     * @param value
     * @param view
     */
    public static void setValueToView(Object value, View view) {
        // TextView subclasses such as Button and EditText also take this branch; a null value
        // clears the text.
        if (view instanceof TextView) {
            TextView tv = ((TextView) view);
            if (value == null) {
                tv.setText("");
            } else {
                tv.setText(value.toString());
            }
        } else if (view instanceof ImageView) {
            // The value must be a String or the cast throws. Views of any other type are left
            // unchanged.
            ImageLoader.getInstance().displayImage((String) value, (ImageView) view, getDefaultOption());
        }
    }

    public static DisplayImageOptions getDefaultOption() {
        // Builds new options on each call: memory and disk caching, EXIF rotation honoured,
        // downsampling by whole-number factors, and decoding at 2 bytes per pixel with RGB_565.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        return options;
    }
}
