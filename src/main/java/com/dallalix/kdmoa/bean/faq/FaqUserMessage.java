package com.dallalix.kdmoa.bean.faq;

/**
 * FAQ 消息. jumpType 2 打开用户, 其他打开问题.
 */
public class FaqUserMessage {

	private int mid;
	private String time;
	private String body;
	private int jumpType;
	private int relativeId;

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getJumpType() {
		return jumpType;
	}

	public void setJumpType(int jumpType) {
		this.jumpType = jumpType;
	}

	public int getRelativeId() {
		return relativeId;
	}

	public void setRelativeId(int relativeId) {
		this.relativeId = relativeId;
	}

}
