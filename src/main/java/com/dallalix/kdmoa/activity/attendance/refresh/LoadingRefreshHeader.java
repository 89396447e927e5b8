package com.dallalix.kdmoa.activity.attendance.refresh;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.kdmoa.activity.attendance.refreshcall.RefreshHeader;
import com.dallalix.kdmoa.widget.RotateLoading;

/**
 * Side header for {@link com.dallalix.kdmoa.activity.attendance.refreshcall.HorizontalRefreshLayout}:
 * a spinner, shown while the header is out, over a short vertical hint text.
 */
public class LoadingRefreshHeader implements RefreshHeader {

    private final Context context;
    private RotateLoading loading;
    private TextView hint;
    private boolean spinning;

    public LoadingRefreshHeader(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        layout.setPadding(pad, 0, pad, 0);

        loading = new RotateLoading(context);
        loading.setColor(Color.GRAY);
        int size = (int) (28 * density);
        layout.addView(loading, new LinearLayout.LayoutParams(size, size));

        hint = new TextView(context);
        hint.setEms(1);
        hint.setGravity(Gravity.CENTER);
        hint.setTextColor(Color.GRAY);
        hint.setTextSize(12);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (6 * density);
        layout.addView(hint, lp);
        return layout;
    }

    @Override
    public void onStart(int side, View contentView) {
        hint.setText("拉动加载");
        loading.start();
        spinning = true;
    }

    @Override
    public void onReadyToRelease(View contentView) {
        hint.setText("释放加载");
    }

    @Override
    public void onDragging(float percent, float offset, View contentView) {
        if (percent <= 0) {
            // back out of sight
            loading.stop();
            spinning = false;
        } else if (!spinning) {
            loading.start();
            spinning = true;
        }
    }

    @Override
    public void onRefreshing(View contentView) {
        hint.setText("正在加载");
    }
}
