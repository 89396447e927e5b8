/*
 * Bundles the string parameters of an approval query: account, newest time, count, bill type, bill
 * key and a key.
 */
package com.dallalix.kdmoa.bean.ehr;

public class EhrApprovalQueryCond {
	private String account;
	private String newestTime;
	/**
	 * count and newestTime are kept as strings; nothing here parses or range-checks them, so any
	 * text passes through unchanged.
	 */
	private String count;
	private String pkBillType;
	private String pkBill;
	private String pk;
	public String getAccount() {
		return account;
	}
	public String getPk() {
		return pk;
	}
	public void setPk(String pk) {
		this.pk = pk;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getNewestTime() {
		return newestTime;
	}
	public void setNewestTime(String newestTime) {
		this.newestTime = newestTime;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getPkBill() {
		return pkBill;
	}
	public void setPkBill(String pkBill) {
		this.pkBill = pkBill;
	}
	public String getPkBillType() {
		return pkBillType;
	}
	public void setPkBillType(String pkBillType) {
		this.pkBillType = pkBillType;
	}
}
