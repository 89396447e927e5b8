/*
 * One user row of an interview scheme: key, person, talk master and status, all strings with plain
 * accessors.
 */
package com.dallalix.kdmoa.bean.ehr;

public class FaceTalkSchemeUserListVO {

	private String pk;
	private String personUser;
	private String talkMaster;
	/**
	 * The field names match those in FaceTalkVO, but status is a String here and an int there, so
	 * copying it across needs a conversion.
	 */
	private String status;

	public String getPk() {
		return pk;
	}
	public void setPk(String pk) {
		this.pk = pk;
	}
	public String getPersonUser() {
		return personUser;
	}
	public void setPersonUser(String personUser) {
		this.personUser = personUser;
	}
	public String getTalkMaster() {
		return talkMaster;
	}
	public void setTalkMaster(String talkMaster) {
		this.talkMaster = talkMaster;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
}
