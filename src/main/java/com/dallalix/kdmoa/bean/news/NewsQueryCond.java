package com.dallalix.kdmoa.bean.news;

/**
 * 新闻列表查询条件.
 */
public class NewsQueryCond {

	private int topicId;
	private int requestCount;
	private String requestTime;

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public int getRequestCount() {
		return requestCount;
	}

	public void setRequestCount(int requestCount) {
		this.requestCount = requestCount;
	}

	public String getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

}
