package com.dallalix.kdmoa.bean.faq;

/**
 * 问题列表查询条件, lastQid 为空取最新.
 */
public class QueryQuestionCond {

	private int uid;
	private int type;
	private String keywords;
	private Integer lastQid;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public Integer getLastQid() {
		return lastQid;
	}

	public void setLastQid(Integer lastQid) {
		this.lastQid = lastQid;
	}

}
