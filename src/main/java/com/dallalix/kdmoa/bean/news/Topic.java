package com.dallalix.kdmoa.bean.news;

/**
 * 新闻栏目.
 */
public class Topic {

	private Integer id;
	private String topic;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

}
