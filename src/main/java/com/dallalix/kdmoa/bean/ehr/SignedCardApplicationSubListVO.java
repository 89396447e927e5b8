package com.dallalix.kdmoa.bean.ehr;

/**
 * 签卡申请明细行
 */
public class SignedCardApplicationSubListVO {
	private String signedDate; // 签卡日期
	private String signedTime; // 签卡时间
	private SignedReasonVO reason; // 签卡原因
	private String remark; // 备注

	public String getSignedDate() {
		return signedDate;
	}

	public void setSignedDate(String signedDate) {
		this.signedDate = signedDate;
	}

	public String getSignedTime() {
		return signedTime;
	}

	public void setSignedTime(String signedTime) {
		this.signedTime = signedTime;
	}

	public SignedReasonVO getReason() {
		return reason;
	}

	public void setReason(SignedReasonVO reason) {
		this.reason = reason;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
