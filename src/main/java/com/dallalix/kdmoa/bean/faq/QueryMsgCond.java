package com.dallalix.kdmoa.bean.faq;

/**
 * 消息查询条件, maxId 为空取最新.
 */
public class QueryMsgCond {

	private int uid;
	private Integer maxId;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public Integer getMaxId() {
		return maxId;
	}

	public void setMaxId(Integer maxId) {
		this.maxId = maxId;
	}

}
