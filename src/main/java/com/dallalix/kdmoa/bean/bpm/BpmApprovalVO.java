package com.dallalix.kdmoa.bean.bpm;

import java.util.List;

/**
 * 流程审批提交.
 */
public class BpmApprovalVO {

	private String taskId;
	private String approvalNote; // 审批意见
	private String operationType;
	private boolean formType;
	private String bounds; // 表单数据
	private boolean allowDirectExecute;
	private List<String> to; // 选择的人员
	private int transType;
	private int action;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getApprovalNote() {
		return approvalNote;
	}

	public void setApprovalNote(String approvalNote) {
		this.approvalNote = approvalNote;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public boolean isFormType() {
		return formType;
	}

	public void setFormType(boolean formType) {
		this.formType = formType;
	}

	public String getBounds() {
		return bounds;
	}

	public void setBounds(String bounds) {
		this.bounds = bounds;
	}

	public boolean isAllowDirectExecute() {
		return allowDirectExecute;
	}

	public void setAllowDirectExecute(boolean allowDirectExecute) {
		this.allowDirectExecute = allowDirectExecute;
	}

	public List<String> getTo() {
		return to;
	}

	public void setTo(List<String> to) {
		this.to = to;
	}

	public int getTransType() {
		return transType;
	}

	public void setTransType(int transType) {
		this.transType = transType;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

}
