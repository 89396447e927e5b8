package com.dallalix.kdmoa.bean.meeting;

/**
 * 会议列表查询条件. flag N 未批注, Y 已批注.
 */
public class QueryCond {

	private String page;
	private String flag;

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

}
