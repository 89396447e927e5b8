package com.dallalix.kdmoa.bean.widget;

/**
 * 查询列表的标签文字和颜色 (#RRGGBB).
 */
public class NewLabel {

	private String labelValue;
	private String labelColor;

	public String getLabelValue() {
		return labelValue;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public String getLabelColor() {
		return labelColor;
	}

	public void setLabelColor(String labelColor) {
		this.labelColor = labelColor;
	}

}
