package com.dallalix.kdmoa.bean.faq;

import java.util.List;

/**
 * 问题.
 */
public class Question {

	private int qid;
	private int uid;
	private int aid; // 追问的回答id
	private String uname;
	private String title;
	private String content; // Base64 HTML
	private int type; // 101 最新, 105 售前, 106 售后
	private List<String> images;
	private List<String> atsAccount;
	private int isCollect;
	private int status; // 1 已解决
	private String time;
	private int answerNums;
	private int answered;
	private List<Answer> answers;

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

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public List<String> getAtsAccount() {
		return atsAccount;
	}

	public void setAtsAccount(List<String> atsAccount) {
		this.atsAccount = atsAccount;
	}

	public int getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(int isCollect) {
		this.isCollect = isCollect;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getAnswerNums() {
		return answerNums;
	}

	public void setAnswerNums(int answerNums) {
		this.answerNums = answerNums;
	}

	public int getAnswered() {
		return answered;
	}

	public void setAnswered(int answered) {
		this.answered = answered;
	}

	public List<Answer> getAnswers() {
		return answers;
	}

	public void setAnswers(List<Answer> answers) {
		this.answers = answers;
	}

}
