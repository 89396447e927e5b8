package com.dallalix.kdmoa.bean.ehr;

/**
 * 审批意见
 */
public class EhrApprovalSuggestionVO {
	private String approvalSuggestion; // 意见内容
	private int approvalResult; // 审批结果，即按钮的 operatortype
	private EhrUser approvalUser; // 审批人

	public String getApprovalSuggestion() {
		return approvalSuggestion;
	}

	public void setApprovalSuggestion(String approvalSuggestion) {
		this.approvalSuggestion = approvalSuggestion;
	}

	public int getApprovalResult() {
		return approvalResult;
	}

	public void setApprovalResult(int approvalResult) {
		this.approvalResult = approvalResult;
	}

	public EhrUser getApprovalUser() {
		return approvalUser;
	}

	public void setApprovalUser(EhrUser approvalUser) {
		this.approvalUser = approvalUser;
	}
}
