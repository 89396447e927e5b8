package com.dallalix.kdmoa.widget.update;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Download progress dialog of the update flow; it keeps the platform ProgressDialog API (message,
 * style, max/progress, number format, cancel).
 */
public class CommonProgressDialog extends ProgressDialog {

    public CommonProgressDialog(Context context) {
        super(context);
    }
}
