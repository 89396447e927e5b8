package com.dallalix.kdmoa.bean.daily.sale;

/**
 * 费用汇总的一行（一个人员）
 */
public class CostDetail {
	private String account;
	private String name; // 姓名
	private double feeAmount; // 费用

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getFeeAmount() {
		return feeAmount;
	}

	public void setFeeAmount(double feeAmount) {
		this.feeAmount = feeAmount;
	}
}
