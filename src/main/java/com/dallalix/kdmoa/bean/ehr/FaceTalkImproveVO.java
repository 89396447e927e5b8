/*
 * Holds one improvement entry of an interview record: a key, finish time, measures, comparison,
 * target, content, a timestamp string and an int type.
 */
package com.dallalix.kdmoa.bean.ehr;

public class FaceTalkImproveVO {

	/**
	 * The fields use underscore names, so the accessors do too (getPk_interview_improve and so
	 * on), and any bean tool deriving property names from them sees the underscored names.
	 */
	private String pk_interview_improve;
	private String finish_time;
	private String improve_measures;
	private String improve_compare;
	private String exact_obj;
	private String improve_content;
	private String ts;
	/**
	 * improve_type is a primitive int, so it reads 0 until set and cannot hold null, unlike the
	 * string fields.
	 */
	private int improve_type;
	
	public String getPk_interview_improve() {
		return pk_interview_improve;
	}
	public void setPk_interview_improve(String pkInterviewImprove) {
		pk_interview_improve = pkInterviewImprove;
	}
	public int getImprove_type() {
		return improve_type;
	}
	public void setImprove_type(int improveType) {
		improve_type = improveType;
	}
	public String getTs() {
		return ts;
	}
	public void setTs(String ts) {
		this.ts = ts;
	}
	public String getImprove_content() {
		return improve_content;
	}
	public void setImprove_content(String improveContent) {
		improve_content = improveContent;
	}
	public String getExact_obj() {
		return exact_obj;
	}
	public void setExact_obj(String exactObj) {
		exact_obj = exactObj;
	}
	public String getImprove_measures() {
		return improve_measures;
	}
	public void setImprove_measures(String improveMeasures) {
		improve_measures = improveMeasures;
	}
	public String getImprove_compare() {
		return improve_compare;
	}
	public void setImprove_compare(String improveCompare) {
		improve_compare = improveCompare;
	}
	public String getFinish_time() {
		return finish_time;
	}
	public void setFinish_time(String finishTime) {
		finish_time = finishTime;
	}
	

}
