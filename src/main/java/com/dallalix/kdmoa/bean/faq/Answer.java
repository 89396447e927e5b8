package com.dallalix.kdmoa.bean.faq;

import java.util.List;

/**
 * 回答.
 */
public class Answer {

	private int aid;
	private int qid;
	private int uid;
	private String uname;
	private String content; // Base64 HTML
	private List<String> images;
	private int usefulNum;
	private int uselessNum;
	private String time;
	private int answerType; // 2 最佳, 3 推荐
	private int operation; // 1 追问, 2 回答

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public int getQid() {
		return qid;
	}

	public void setQid(int qid) {
		this.qid = qid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public int getUsefulNum() {
		return usefulNum;
	}

	public void setUsefulNum(int usefulNum) {
		this.usefulNum = usefulNum;
	}

	public int getUselessNum() {
		return uselessNum;
	}

	public void setUselessNum(int uselessNum) {
		this.uselessNum = uselessNum;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getAnswerType() {
		return answerType;
	}

	public void setAnswerType(int answerType) {
		this.answerType = answerType;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

}
