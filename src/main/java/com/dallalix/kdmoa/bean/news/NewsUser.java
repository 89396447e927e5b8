package com.dallalix.kdmoa.bean.news;

import java.util.List;

/**
 * 新闻用户: 可见栏目.
 */
public class NewsUser {

	private List<Topic> topics;

	public List<Topic> getTopics() {
		return topics;
	}

	public void setTopics(List<Topic> topics) {
		this.topics = topics;
	}

}
