/*
 * Extends the common application object with a travel category and one sub-record, both stored by
 * reference through plain accessors.
 */
package com.dallalix.kdmoa.bean.ehr;

public class BusinessTravelApplicationVO extends EhrApplicationVO{
	private BusinessTravelTypeVO type;// 外出类别
	private BusinessTravelSubVO busiSub;

	public BusinessTravelTypeVO getType() {
		return type;
	}
	public void setType(BusinessTravelTypeVO type) {
		this.type = type;
	}
	public BusinessTravelSubVO getBusiSub() {
		return busiSub;
	}
	public void setBusiSub(BusinessTravelSubVO busiSub) {
		this.busiSub = busiSub;
	}
}
