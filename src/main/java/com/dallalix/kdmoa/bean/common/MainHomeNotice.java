/*
 * Gathers values for a home screen: grid entries, a subscribe-news flag, topic news, a newest-news
 * flag, a to-do count and an update record. All of them are set and read through plain accessors.
 */
package com.dallalix.kdmoa.bean.common;

import com.dallalix.kdmoa.bean.news.News;

import java.util.List;

public class MainHomeNotice {
	
	private List<AppGrid> grids;
	/**
	 * It is set to false explicitly, which matches the default for an unset boolean.
	 */
	private boolean hasSubscribeNews = false;
	private List<News> topicNews;
	private boolean hasNewestNews;
	/**
	 * The count reads 0 when never set, the same as having no to-do items.
	 */
	private  int todoNum;
	/**
	 * This stays null until setUpdate is called.
	 */
	private KUpdate update;

	public boolean isHasSubscribeNews() {
		return hasSubscribeNews;
	}

	public void setHasSubscribeNews(boolean hasSubscribeNews) {
		this.hasSubscribeNews = hasSubscribeNews;
	}

	public List<AppGrid> getGrids() {
		return grids;
	}
	public void setGrids(List<AppGrid> grids) {
		this.grids = grids;
	}
	public List<News> getTopicNews() {
		return topicNews;
	}
	public void setTopicNews(List<News> topicNews) {
		this.topicNews = topicNews;
	}
	public boolean isHasNewestNews() {
		return hasNewestNews;
	}
	public void setHasNewestNews(boolean hasNewestNews) {
		this.hasNewestNews = hasNewestNews;
	}

	public int getTodoNum() {
		return todoNum;
	}

	public void setTodoNum(int todoNum) {
		this.todoNum = todoNum;
	}

	public KUpdate getUpdate() {
		return update;
	}

	public void setUpdate(KUpdate update) {
		this.update = update;
	}
}
