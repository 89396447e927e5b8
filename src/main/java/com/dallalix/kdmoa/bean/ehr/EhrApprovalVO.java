/*
 * Gathers what one approval item needs in a single object: keys of the application and its flow,
 * type, title and date strings, the applicant, the users it can be passed to, the suggestion, the
 * buttons offered and the previous approver's parameters and result. Every member is a private
 * field with a getter and setter; nothing is computed or checked, and the list setters keep the
 * list passed in, so later edits to that list show through the getter.
 */
package com.dallalix.kdmoa.bean.ehr;

import java.util.List;

public class EhrApprovalVO {
	// 主表的主键
	private String applyPk;
	// 审批流pk
	private String checkFlowPk;
	// 申请类别
	private String applyType;
	// 申请类别名称
	private String applyTypeName;
	// 申请标题
	private String title;
	// 申请日期
	private String applyDate;
	// 审批意见
	private EhrApprovalSuggestionVO suggestion;
	// 将申请流转给谁
	private List<EhrUser> flowTo;
	// 申请人
	private EhrUser applyUser;
	/**
	 * Private string read and written only through getApprovalView and setApprovalView; nothing in
	 * this class fills it.
	 */
	private String approvalView;
	// 审批按钮
	private List<ApproveBtn> approveBtn;
	
	//前一审批人上次审批的参数
	private String previousParams;
	//前一审批人上次审批的结果
	private String previousResult;
	
	/**
	 * previousParams and previousResult are independent strings; neither accessor parses them or
	 * keeps them paired.
	 */
	public String getPreviousParams() {
		return previousParams;
	}

	public void setPreviousParams(String previousParams) {
		this.previousParams = previousParams;
	}

	public String getPreviousResult() {
		return previousResult;
	}

	public void setPreviousResult(String previousResult) {
		this.previousResult = previousResult;
	}

	public EhrUser getApplyUser() {
		return applyUser;
	}

	public void setApplyUser(EhrUser applyUser) {
		this.applyUser = applyUser;
	}

	public String getApprovalView() {
		return approvalView;
	}

	public void setApprovalView(String approvalView) {
		this.approvalView = approvalView;
	}

	public String getApplyPk() {
		return applyPk;
	}

	public void setApplyPk(String applyPk) {
		this.applyPk = applyPk;
	}

	public EhrApprovalSuggestionVO getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(EhrApprovalSuggestionVO suggestion) {
		this.suggestion = suggestion;
	}

	public String getApplyType() {
		return applyType;
	}

	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}

	public List<EhrUser> getFlowTo() {
		return flowTo;
	}

	public void setFlowTo(List<EhrUser> flowTo) {
		this.flowTo = flowTo;
	}

	public String getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(String applyDate) {
		this.applyDate = applyDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getApplyTypeName() {
		return applyTypeName;
	}

	public void setApplyTypeName(String applyTypeName) {
		this.applyTypeName = applyTypeName;
	}

	public String getCheckFlowPk() {
		return checkFlowPk;
	}

	public void setCheckFlowPk(String checkFlowPk) {
		this.checkFlowPk = checkFlowPk;
	}

	public List<ApproveBtn> getApproveBtn() {
		return approveBtn;
	}

	public void setApproveBtn(List<ApproveBtn> approveBtn) {
		this.approveBtn = approveBtn;
	}

}
