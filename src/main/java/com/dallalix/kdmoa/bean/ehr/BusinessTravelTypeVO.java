package com.dallalix.kdmoa.bean.ehr;

/**
 * 出差（外出）类别
 */
public class BusinessTravelTypeVO {
	private String businessTypeName; // 类别名称

	public String getBusinessTypeName() {
		return businessTypeName;
	}

	public void setBusinessTypeName(String businessTypeName) {
		this.businessTypeName = businessTypeName;
	}
}
