package com.dallalix.kdmoa.bean.common;

/**
 * 版本更新信息.
 */
public class KUpdate {

	private String url; // apk地址
	private int must; // 1 强制更新
	private String updateContent;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getMust() {
		return must;
	}

	public void setMust(int must) {
		this.must = must;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}

}
