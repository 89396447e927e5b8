package com.dallalix.kdmoa.bean.widget;

/**
 * 查询列表一行的半边: 标签和字段名.
 */
public class LayoutRowHalf {

	private String label;
	private String field;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

}
