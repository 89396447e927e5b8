package com.dallalix.kdmoa.bean.psms;

/**
 * 申告类型，platformUrl 为新建该类申告的页面
 */
public class ComplaintsType {
	private String typeName;
	private String platformUrl;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getPlatformUrl() {
		return platformUrl;
	}

	public void setPlatformUrl(String platformUrl) {
		this.platformUrl = platformUrl;
	}

	/** 列表对话框显示的文字 */
	@Override
	public String toString() {
		return typeName;
	}
}
