package com.dallalix.kdmoa.bean.news;

/**
 * 点赞. type 2 评论.
 */
public class Agreement {

	private String account;
	private int type;
	private int refId;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRefId() {
		return refId;
	}

	public void setRefId(int refId) {
		this.refId = refId;
	}

}
