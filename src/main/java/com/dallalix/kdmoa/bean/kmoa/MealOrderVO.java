/*
 * Holds nine String properties in plain getter and setter pairs with no other logic. Values that
 * read like flags (isOrder, readonly, is_eat) are text, not booleans, so producer and consumer
 * must agree on the exact strings; nothing here converts or checks them.
 */
package com.dallalix.kdmoa.bean.kmoa;

public class MealOrderVO {
	private String userEmail;

	private String badgeNumber;

	private String isOrder;

	private String readonly;// 是否只读

	private String qUrl;// 调查问卷链接

	private String qMsg;

	private String checkTime;

	private String clientType;

	private String is_eat;

	/**
	 * The accessor names keep the lowercase q of qMsg and qUrl, so JavaBeans-style introspection
	 * derives property names that match the fields.
	 */
	public String getqMsg() {
		return qMsg;
	}

	public void setqMsg(String qMsg) {
		this.qMsg = qMsg;
	}

	public String getqUrl() {
		return qUrl;
	}

	public void setqUrl(String qUrl) {
		this.qUrl = qUrl;
	}

	public String getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getBadgeNumber() {
		return badgeNumber;
	}

	public void setBadgeNumber(String badgeNumber) {
		this.badgeNumber = badgeNumber;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getIsOrder() {
		return isOrder;
	}

	public void setIsOrder(String isOrder) {
		this.isOrder = isOrder;
	}

	public String getReadonly() {
		return readonly;
	}

	public void setReadonly(String readonly) {
		this.readonly = readonly;
	}

	/**
	 * The getter and setter keep the underscore, so the derived property name stays is_eat.
	 */
	public String getIs_eat() {
		return is_eat;
	}

	public void setIs_eat(String is_eat) {
		this.is_eat = is_eat;
	}

}
