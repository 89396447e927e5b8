package com.dallalix.kdmoa.activity.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallalix.kdmoa.R;

/**
 * Base of a floating window shown over other apps (the caller-ID overlay): inflates a layout,
 * adds it to the window manager with the given parameters and keeps it for removal.
 */
public class Overlay {

    /** Guards building, filling and removing the overlay. */
    protected static final Object monitor = new Object();
    /** The window on screen, or null. */
    protected static View mOverlay;
    /** The text that shows who is calling (id overlay_code_show in the layout). */
    protected static TextView codeShow;

    /**
     * Inflates the layout and shows it as a window with the given parameters, replacing an overlay
     * still on screen.
     */
    protected static ViewGroup init(Context context, int layoutId, WindowManager.LayoutParams params) {
        synchronized (monitor) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (mOverlay != null) {
                try {
                    wm.removeView(mOverlay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mOverlay = null;
            }
            ViewGroup overlay = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
            codeShow = (TextView) overlay.findViewById(R.id.overlay_code_show);
            wm.addView(overlay, params);
            mOverlay = overlay;
            return overlay;
        }
    }
}
