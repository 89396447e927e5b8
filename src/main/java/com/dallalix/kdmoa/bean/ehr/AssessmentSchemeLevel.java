/*
 * Carries one level of an assessment scheme: a level label, three int values that read 0 until
 * set, and the list of assessed users; the class carries the project's Jsonable annotation.
 */
package com.dallalix.kdmoa.bean.ehr;

import com.seldavel.app.annotation.Jsonable;

import java.util.List;

/**
 * 绩效评分登记表实体类
 */
@Jsonable
public class AssessmentSchemeLevel {
	
	private String level;
	/**
	 * percent, realCount and offsetCount each have their own setter; nothing here computes one
	 * from another.
	 */
	private int percent;
	private int realCount;
	private int offsetCount;
	/** 考核人列表 */
	private List<AssessmentUser> examinee;
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public int getPercent() {
		return percent;
	}
	public void setPercent(int percent) {
		this.percent = percent;
	}
	public int getRealCount() {
		return realCount;
	}
	public void setRealCount(int realCount) {
		this.realCount = realCount;
	}
	public int getOffsetCount() {
		return offsetCount;
	}
	public void setOffsetCount(int offsetCount) {
		this.offsetCount = offsetCount;
	}
	public List<AssessmentUser> getExaminee() {
		return examinee;
	}
	public void setExaminee(List<AssessmentUser> examinee) {
		this.examinee = examinee;
	}
	
}
