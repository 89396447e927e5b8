package com.dallalix.kdmoa.bean.crm;

/**
 * CRM 联系人.
 */
public class CrmContactVO {

	private String conName;
	private String conDept;

	public String getConName() {
		return conName;
	}

	public void setConName(String conName) {
		this.conName = conName;
	}

	public String getConDept() {
		return conDept;
	}

	public void setConDept(String conDept) {
		this.conDept = conDept;
	}

}
