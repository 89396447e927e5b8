package com.dallalix.kdmoa.bean.news;

import java.io.Serializable;

/**
 * 图片浏览的一张图片.
 */
public class GalleryPictureInfo implements Serializable {

	private String url;
	private String title;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private static final long serialVersionUID = 1L;
}
