/*
 * Extends KUser with FAQ profile values: an int uid, a urlHead string and four int counters
 * (askNums, answerNums, fansNums, focusNums), each a plain get/set pair that stores input
 * unchecked.
 */
package com.dallalix.kdmoa.bean.faq;

import com.dallalix.kdmoa.bean.common.KUser;

public class FaqUser extends KUser {
	private int uid;
	private String py;
	private String urlHead;
	private int askNums;
	private int answerNums;
	private int fansNums;
	private int focusNums;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	/**
	 * Because both py accessors are overridden, a FaqUser reads and writes its own py field.
	 */
	@Override
	public String getPy() {
		return py;
	}

	@Override
	public void setPy(String py) {
		this.py = py;
	}

	public String getUrlHead() {
		return urlHead;
	}

	public void setUrlHead(String urlHead) {
		this.urlHead = urlHead;
	}

	public int getAskNums() {
		return askNums;
	}

	public void setAskNums(int askNums) {
		this.askNums = askNums;
	}

	public int getAnswerNums() {
		return answerNums;
	}

	public void setAnswerNums(int answerNums) {
		this.answerNums = answerNums;
	}

	public int getFansNums() {
		return fansNums;
	}

	public void setFansNums(int fansNums) {
		this.fansNums = fansNums;
	}

	public int getFocusNums() {
		return focusNums;
	}

	public void setFocusNums(int focusNums) {
		this.focusNums = focusNums;
	}
	
	/**
	 * Delegates to the inherited getName, so a null name makes toString return null.
	 */
	@Override
	public String toString() {
		return getName();
	}
}
