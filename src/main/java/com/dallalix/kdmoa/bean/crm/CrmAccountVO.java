package com.dallalix.kdmoa.bean.crm;

/**
 * CRM 客户. toString gives the name for list dialogs.
 */
public class CrmAccountVO {

	private String rowId;
	private String customerName;

	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	@Override
	public String toString() {
		return customerName;
	}
}
