package com.dallalix.kdmoa.bean.kmoa;

/**
 * 问卷.
 */
public class QuestionnaireVo {

	private String name;
	private String dumpUrl; // 问卷页面地址

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDumpUrl() {
		return dumpUrl;
	}

	public void setDumpUrl(String dumpUrl) {
		this.dumpUrl = dumpUrl;
	}

}
