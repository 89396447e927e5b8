package com.dallalix.kdmoa.bean.ehr;

import com.dallalix.kdmoa.widget.attachment.Attachment;
import java.util.List;

/**
 * EHR 申请单的公共部分（请假、签卡、出差申请的父类），QueryApplyList 按类型标记返回其子类。
 * approvalStatus: 0 和 8 可编辑，3 为提交中。
 */
public class EhrApplicationVO {
	private String applicationPK; // 申请单主键
	private String applyDate; // 申请日期
	private int approvalStatus; // 审批状态
	private String approvalStatusName; // 审批状态名称
	private List<Attachment> attachments; // 附件
	private EhrUser applyUser; // 申请人
	private List<EhrUser> flowTo; // 流向

	public String getApplicationPK() {
		return applicationPK;
	}

	public void setApplicationPK(String applicationPK) {
		this.applicationPK = applicationPK;
	}

	public String getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(String applyDate) {
		this.applyDate = applyDate;
	}

	public int getApprovalStatus() {
		return approvalStatus;
	}

	public void setApprovalStatus(int approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public String getApprovalStatusName() {
		return approvalStatusName;
	}

	public void setApprovalStatusName(String approvalStatusName) {
		this.approvalStatusName = approvalStatusName;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public EhrUser getApplyUser() {
		return applyUser;
	}

	public void setApplyUser(EhrUser applyUser) {
		this.applyUser = applyUser;
	}

	public List<EhrUser> getFlowTo() {
		return flowTo;
	}

	public void setFlowTo(List<EhrUser> flowTo) {
		this.flowTo = flowTo;
	}
}
