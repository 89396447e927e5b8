/*
 * Plain String holder whose three constructors fill different subsets of userEmail, isOrder and
 * clientType.
 */
package com.dallalix.kdmoa.bean.kmoa;

public class MealRequest {
	private String userEmail;
	private String isOrder;
	private String clientType;

	public MealRequest() {
	}

	public MealRequest(String userEmail) {
		this.userEmail = userEmail;
	}

	/**
	 * Only this constructor fills clientType, fixing it to "android"; the no-arg and email-only
	 * constructors leave clientType and isOrder null until their setters are called.
	 */
	public MealRequest(String userEmail, String isOrder) {
		this.userEmail = userEmail;
		this.isOrder = isOrder;
		this.clientType = "android";
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getIsOrder() {
		return isOrder;
	}

	public void setIsOrder(String isOrder) {
		this.isOrder = isOrder;
	}

}
