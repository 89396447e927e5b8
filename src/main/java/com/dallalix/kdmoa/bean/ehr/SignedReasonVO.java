/*
 * Holds one signed-card reason as a key and a name, both plain strings with accessor pairs and no
 * checks.
 */
package com.dallalix.kdmoa.bean.ehr;

/**
 * 签卡事由
 * 
 */
public class SignedReasonVO {
	// 事由pk
	private String pk;
	// 事由名称
	private String reasonName;

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getReasonName() {
		return reasonName;
	}

	public void setReasonName(String reasonName) {
		this.reasonName = reasonName;
	}

}
