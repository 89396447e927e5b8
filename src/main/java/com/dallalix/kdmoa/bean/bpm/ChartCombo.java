package com.dallalix.kdmoa.bean.bpm;

/**
 * 图表下拉选项.
 */
public class ChartCombo {

	private String TEXT;
	private String VALUE;

	public String getTEXT() {
		return TEXT;
	}

	public void setTEXT(String TEXT) {
		this.TEXT = TEXT;
	}

	public String getVALUE() {
		return VALUE;
	}

	public void setVALUE(String VALUE) {
		this.VALUE = VALUE;
	}

}
