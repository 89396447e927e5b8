package com.dallalix.kdmoa.bean.ehr;

/**
 * 不走流程的审批提交（绩效考核），extras 为逗号分隔的附加参数
 */
public class EhrApprovalVONotFlow {
	private String account;
	private int btnType; // 按钮 operatortype
	private String pk; // 单据主键
	private String type; // 单据小类
	private String extras;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getBtnType() {
		return btnType;
	}

	public void setBtnType(int btnType) {
		this.btnType = btnType;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExtras() {
		return extras;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}
}
