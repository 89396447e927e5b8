/*
 * Carries a field's key and colour strings as a simple mutable value object; both stay null until
 * their setters run.
 */
package com.dallalix.kdmoa.bean.widget;

public class NewField {
	private String fieldKey;
	private String fieldColor;
	
	public String getFieldKey() {
		return fieldKey;
	}
	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}
	public String getFieldColor() {
		return fieldColor;
	}
	public void setFieldColor(String fieldColor) {
		this.fieldColor = fieldColor;
	}
	
	
}
