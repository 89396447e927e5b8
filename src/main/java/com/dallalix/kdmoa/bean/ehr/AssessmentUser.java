package com.dallalix.kdmoa.bean.ehr;

/**
 * 被考核人，userLevel 为 A+/A/B/C/D
 */
public class AssessmentUser {
	private String userPK;
	private String userName;
	private String userDept;
	private String userLevel;

	public String getUserPK() {
		return userPK;
	}

	public void setUserPK(String userPK) {
		this.userPK = userPK;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserDept() {
		return userDept;
	}

	public void setUserDept(String userDept) {
		this.userDept = userDept;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}
}
