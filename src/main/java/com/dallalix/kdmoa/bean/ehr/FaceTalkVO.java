/*
 * Carries the full record of one interview: keys of the score, departments, job, examinee,
 * document and presider, the talk details, the person's department, post, job, level and point
 * values, the written feedback and plans, two improvement entries and the available buttons. Every
 * member is a private field with a plain getter and setter, so nothing is validated, computed or
 * copied here. The three int fields read 0 until set, while all other members are null until set.
 */
package com.dallalix.kdmoa.bean.ehr;

import java.util.List;

public class FaceTalkVO {


	/**
	 * pk and the pk-prefixed fields hold keys as strings; pkDeptNameOne and pkDeptNameTwo are set
	 * separately from personDept1 and personDept2, and nothing here links them.
	 */
	private String pk;
	private String pkPeScore;
	private String pkDeptNameOne;
	private String pkDeptNameTwo;
	private String pkOmJob;
	private String pkExaminee;
	private String pkPeDoc;
	private String pkPresider;
	/**
	 * pointTime and examSchema match fields of FaceTalkSchemeListVO, and talkMaster and personUser
	 * match FaceTalkSchemeUserListVO, so a list row can be copied in field by field, except
	 * status, whose type differs.
	 */
	private String pointTime;
	private String examSchema;
	private String talkMaster;
	private String talkDate;
	
	private String talkAddress;
	private String personCode;
	private String personUser;
	private String personDept;
	private String personPost;
	private String personJob;
	private String personLevel;
	/**
	 * The point values, including those for each department, are strings, so any arithmetic or
	 * comparison on them needs parsing outside this class.
	 */
	private String personPoint;
	private String personDept1;
	private String personDept1Point;
	private String personDept2;
	private String personDept2Point;
	/**
	 * personFeedback, managerTalkContent, betterbehave, shortage, improvement, advices and remark
	 * are independent free-text strings with no length or content check here.
	 */
	private String personFeedback;
	private String managerTalkContent;
	private String betterbehave;
	private String shortage;
	private String improvement;
	private String advices;
	private String remark;
	/**
	 * isLead and writeImprove are primitive ints: they cannot be null and read 0 when never set,
	 * so a caller cannot tell an explicit 0 from a missing value.
	 */
	private int isLead;
	private int writeImprove;
	/**
	 * Two separate FaceTalkImproveVO objects hold the focus work and ability improvement entries;
	 * the setters store the passed object itself, so changes made to it afterwards show up here.
	 */
	private FaceTalkImproveVO focusWorkContent;
	private FaceTalkImproveVO abilityImproveContent;
	
	/**
	 * status is an int here but a String in the scheme list and user list rows; converting between
	 * them is left to the caller.
	 */
	private int status;
	/**
	 * btns uses the same ApproveBtn type as the approval objects and holds the list reference
	 * given to setBtns.
	 */
	private List<ApproveBtn> btns;

	public String getPk() {
		return pk;
	}
	public void setPk(String pk) {
		this.pk = pk;
	}
	
	public int getIsLead() {
		return isLead;
	}
	public void setIsLead(int isLead) {
		this.isLead = isLead;
	}
	public String getPkPresider() {
		return pkPresider;
	}
	public void setPkPresider(String pkPresider) {
		this.pkPresider = pkPresider;
	}
	public String getPkPeDoc() {
		return pkPeDoc;
	}
	public void setPkPeDoc(String pkPeDoc) {
		this.pkPeDoc = pkPeDoc;
	}
	public String getPkExaminee() {
		return pkExaminee;
	}
	public void setPkExaminee(String pkExaminee) {
		this.pkExaminee = pkExaminee;
	}
	public String getPkOmJob() {
		return pkOmJob;
	}
	public void setPkOmJob(String pkOmJob) {
		this.pkOmJob = pkOmJob;
	}
	public String getPkDeptNameOne() {
		return pkDeptNameOne;
	}
	public void setPkDeptNameOne(String pkDeptNameOne) {
		this.pkDeptNameOne = pkDeptNameOne;
	}
	public String getPkDeptNameTwo() {
		return pkDeptNameTwo;
	}
	public void setPkDeptNameTwo(String pkDeptNameTwo) {
		this.pkDeptNameTwo = pkDeptNameTwo;
	}
	public String getPkPeScore() {
		return pkPeScore;
	}
	public void setPkPeScore(String pkPeScore) {
		this.pkPeScore = pkPeScore;
	}
	public String getPointTime() {
		return pointTime;
	}
	public void setPointTime(String pointTime) {
		this.pointTime = pointTime;
	}
	public String getExamSchema() {
		return examSchema;
	}
	public void setExamSchema(String examSchema) {
		this.examSchema = examSchema;
	}
	public String getTalkMaster() {
		return talkMaster;
	}
	public void setTalkMaster(String talkMaster) {
		this.talkMaster = talkMaster;
	}
	public String getTalkDate() {
		return talkDate;
	}
	public void setTalkDate(String talkDate) {
		this.talkDate = talkDate;
	}
	public String getTalkAddress() {
		return talkAddress;
	}
	public void setTalkAddress(String talkAddress) {
		this.talkAddress = talkAddress;
	}
	public String getPersonCode() {
		return personCode;
	}
	public void setPersonCode(String personCode) {
		this.personCode = personCode;
	}
	public String getPersonUser() {
		return personUser;
	}
	public void setPersonUser(String personUser) {
		this.personUser = personUser;
	}
	public String getPersonDept() {
		return personDept;
	}
	public void setPersonDept(String personDept) {
		this.personDept = personDept;
	}
	public String getPersonPost() {
		return personPost;
	}
	public void setPersonPost(String personPost) {
		this.personPost = personPost;
	}
	public String getPersonJob() {
		return personJob;
	}
	public void setPersonJob(String personJob) {
		this.personJob = personJob;
	}
	public String getPersonLevel() {
		return personLevel;
	}
	public void setPersonLevel(String personLevel) {
		this.personLevel = personLevel;
	}
	public String getPersonPoint() {
		return personPoint;
	}
	public void setPersonPoint(String personPoint) {
		this.personPoint = personPoint;
	}
	public String getPersonDept1() {
		return personDept1;
	}
	public void setPersonDept1(String personDept1) {
		this.personDept1 = personDept1;
	}
	public String getPersonDept1Point() {
		return personDept1Point;
	}
	public void setPersonDept1Point(String personDept1Point) {
		this.personDept1Point = personDept1Point;
	}
	public String getPersonDept2() {
		return personDept2;
	}
	public void setPersonDept2(String personDept2) {
		this.personDept2 = personDept2;
	}
	public String getPersonDept2Point() {
		return personDept2Point;
	}
	public void setPersonDept2Point(String personDept2Point) {
		this.personDept2Point = personDept2Point;
	}
	public String getPersonFeedback() {
		return personFeedback;
	}
	public void setPersonFeedback(String personFeedback) {
		this.personFeedback = personFeedback;
	}
	public String getManagerTalkContent() {
		return managerTalkContent;
	}
	public void setManagerTalkContent(String managerTalkContent) {
		this.managerTalkContent = managerTalkContent;
	}
	public String getBetterbehave() {
		return betterbehave;
	}
	public void setBetterbehave(String betterbehave) {
		this.betterbehave = betterbehave;
	}
	public String getShortage() {
		return shortage;
	}
	public void setShortage(String shortage) {
		this.shortage = shortage;
	}
	public String getImprovement() {
		return improvement;
	}
	public void setImprovement(String improvement) {
		this.improvement = improvement;
	}
	public String getAdvices() {
		return advices;
	}
	public void setAdvices(String advices) {
		this.advices = advices;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getWriteImprove() {
		return writeImprove;
	}
	public void setWriteImprove(int writeImprove) {
		this.writeImprove = writeImprove;
	}
	public FaceTalkImproveVO getFocusWorkContent() {
		return focusWorkContent;
	}
	public void setFocusWorkContent(FaceTalkImproveVO focusWorkContent) {
		this.focusWorkContent = focusWorkContent;
	}
	public FaceTalkImproveVO getAbilityImproveContent() {
		return abilityImproveContent;
	}
	public void setAbilityImproveContent(FaceTalkImproveVO abilityImproveContent) {
		this.abilityImproveContent = abilityImproveContent;
	}
	public List<ApproveBtn> getBtns() {
		return btns;
	}
	public void setBtns(List<ApproveBtn> btns) {
		this.btns = btns;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
