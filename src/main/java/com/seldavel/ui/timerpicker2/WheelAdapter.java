package com.seldavel.ui.timerpicker2;

public interface WheelAdapter {

    /**
     * 获取元素条目数
     * @return 总条目数
     */
	public int getItemsCount();
    /**
     * 获取条目内容
     * @param index 条目索引
     * @return 内容
     */
	public String getItem(int index);
    /**
     * 获取条目最大长度 （= 最长元素的长度）
     * @return 最大长度
     */
	public int getMaximumLength();
}
