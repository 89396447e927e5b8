package com.dallalix.kdmoa.bean.psms;

/**
 * 申告（或项目公示）列表项
 */
public class MobileComplaintVO {
	private String title;
	private String url; // 详情页面地址

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
