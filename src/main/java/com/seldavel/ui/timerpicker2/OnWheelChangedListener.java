package com.seldavel.ui.timerpicker2;

/**
 * 滚轮改变监听器
 *
 */
public interface OnWheelChangedListener {
    /**
     * 改变回调
     * @param wheel 滚轮被改变
     * @param oldValue 旧值
     * @param newValue 新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
