package com.seldavel.ui.timerpicker2;

/**
 * 滚轮的相关滚动事件
 *
 */
public interface OnWheelScrollListener {
    /**
     * 当滚轮开始滚动时的回调函数
     *
     * @param wheel 滚轮滚动
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 当轮结束滚动时的回调函数
     *
     * @param wheel 滚轮滚动
     */
    void onScrollingFinished(WheelView wheel);
}
