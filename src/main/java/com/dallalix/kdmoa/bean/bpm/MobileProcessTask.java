package com.dallalix.kdmoa.bean.bpm;

import java.util.List;

/**
 * 流程待办详情. html is a URL or Base64 HTML.
 */
public class MobileProcessTask {

	private String id;
	private String subject;
	private String html;
	private String actInstId;
	private String formId;
	private String applyerEmail;
	private boolean hasChart;
	private boolean allowDirectExecute;
	private boolean formType;
	private List<TaskAttach> attachList;
	private List<BpmNodeButton> buttions;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getActInstId() {
		return actInstId;
	}

	public void setActInstId(String actInstId) {
		this.actInstId = actInstId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getApplyerEmail() {
		return applyerEmail;
	}

	public void setApplyerEmail(String applyerEmail) {
		this.applyerEmail = applyerEmail;
	}

	public boolean isHasChart() {
		return hasChart;
	}

	public void setHasChart(boolean hasChart) {
		this.hasChart = hasChart;
	}

	public boolean isAllowDirectExecute() {
		return allowDirectExecute;
	}

	public void setAllowDirectExecute(boolean allowDirectExecute) {
		this.allowDirectExecute = allowDirectExecute;
	}

	public boolean isFormType() {
		return formType;
	}

	public void setFormType(boolean formType) {
		this.formType = formType;
	}

	public List<TaskAttach> getAttachList() {
		return attachList;
	}

	public void setAttachList(List<TaskAttach> attachList) {
		this.attachList = attachList;
	}

	public List<BpmNodeButton> getButtions() {
		return buttions;
	}

	public void setButtions(List<BpmNodeButton> buttions) {
		this.buttions = buttions;
	}

}
