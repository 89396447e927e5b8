package com.dallalix.kdmoa.bean.meeting;

/**
 * 会议批注.
 */
public class MeetingApproval {

	private String account;
	private String comment;
	private int meetingId;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(int meetingId) {
		this.meetingId = meetingId;
	}

}
