/*
 * Left- and right-side refresh callbacks; the card list activity implements both.
 */
package com.dallalix.kdmoa.activity.attendance.refreshcall;

public interface RefreshCallBack {

    void onLeftRefreshing();

    void onRightRefreshing();

}
