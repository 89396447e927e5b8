package com.dallalix.kdmoa.bean.ehr;

import com.seldavel.app.annotation.Jsonable;

/**
 * 考核方案（个人绩效）
 */
@Jsonable
public class AssessmentScheme {
	private String pk;
	private String name; // 方案名称

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
