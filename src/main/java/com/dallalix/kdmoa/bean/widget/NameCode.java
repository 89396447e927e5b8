package com.dallalix.kdmoa.bean.widget;

/**
 * 选择结果: 名称和编码, 逗号分隔.
 */
public class NameCode {

	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
