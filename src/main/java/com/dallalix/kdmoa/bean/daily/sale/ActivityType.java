package com.dallalix.kdmoa.bean.daily.sale;

import java.util.List;

/**
 * 销售活动类型（树），children 为子类型
 */
public class ActivityType {
	private String name;
	private List<ActivityType> children;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ActivityType> getChildren() {
		return children;
	}

	public void setChildren(List<ActivityType> children) {
		this.children = children;
	}
}
