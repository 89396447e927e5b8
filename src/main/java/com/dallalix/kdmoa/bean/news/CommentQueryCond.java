/*
 * Bundles the query values for a comment lookup; newsId and beginId start at 0 when they are never
 * set.
 */
package com.dallalix.kdmoa.bean.news;

public class CommentQueryCond {

	//评论所属新闻id
	private int newsId;
	
	//起始位置评论id
	private int beginId;
	
	//请求条数，默认20条
	private int requestCount = 20;

	public int getNewsId() {
		return newsId;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public int getBeginId() {
		return beginId;
	}

	public void setBeginId(int beginId) {
		this.beginId = beginId;
	}

	public int getRequestCount() {
		return requestCount;
	}

	/**
	 * Stores any value unchecked, including zero or negative counts.
	 */
	public void setRequestCount(int requestCount) {
		this.requestCount = requestCount;
	}
	
	
}
