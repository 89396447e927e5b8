/*
 * Contract for a refresh header: it supplies its view and is notified of start side, drag
 * progress, release readiness and refreshing, each with the content view.
 */
package com.dallalix.kdmoa.activity.attendance.refreshcall;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

public interface RefreshHeader {

    @NonNull
    View getView(ViewGroup parent);

    void onStart(int side, View contentView);

    void onReadyToRelease(View contentView);

    void onDragging(float percent, float offset, View contentView);

    void onRefreshing(View contentView);

}
