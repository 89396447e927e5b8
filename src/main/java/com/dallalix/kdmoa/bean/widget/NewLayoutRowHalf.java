/*
 * Groups one NewLabel with one NewField as a single half of a NewLayoutRow, each settable on its
 * own.
 */
package com.dallalix.kdmoa.bean.widget;

public class NewLayoutRowHalf {
	private NewLabel label;
	private NewField field;
	public NewLabel getLabel() {
		return label;
	}
	public void setLabel(NewLabel label) {
		this.label = label;
	}
	public NewField getField() {
		return field;
	}
	public void setField(NewField field) {
		this.field = field;
	}
}
