/*
 * Holds a set of display strings as a mutable bean annotated @Jsonable. Four position groups named
 * leftUp, leftDown, rightUp and rightDown each carry a Label and a Content, and each of those
 * eight values has py and zm companions; businessType has the same trio. Alongside them sit
 * tinyType, previousParams, previousResult, refId, three extraInfo strings and an int type.
 * Accessors store values unchanged, and toString joins a fixed subset of the fields into one
 * string.
 */
package com.dallalix.kdmoa.bean.todo;

import com.seldavel.app.annotation.Jsonable;

@Jsonable
public class TodoVONew {
	public static final String charset = "utf-8";

	/**
	 * tinyType is a String kept apart from the int type field below, and it is the first value
	 * toString emits.
	 */
	private String tinyType;

	/**
	 * previousParams and previousResult are stored alongside the display values but are never
	 * included in toString.
	 */
	private String previousParams;

	private String previousResult;
	
	/**
	 * Within each position group the fields run Label, Labelpy, Labelzm, Content, Contentpy,
	 * Contentzm, and toString appends them in this same order, one group after another.
	 */
	private String leftUpLabel;
	
	/**
	 * The py and zm companions are separate fields; setting leftUpLabel leaves them untouched, so
	 * each must be set on its own.
	 */
	private String leftUpLabelpy;
	
	private String leftUpLabelzm;

	private String leftUpContent;
	
	private String leftUpContentpy;
	
	private String leftUpContentzm;

	/**
	 * leftDown repeats the leftUp layout, and toString emits it second.
	 */
	private String leftDownLabel;
	
	private String leftDownLabelpy;
	
	private String leftDownLabelzm;

	private String leftDownContent;
	
	private String leftDownContentpy;
	
	private String leftDownContentzm;

	/**
	 * rightUp follows the same six-field layout and comes third in toString.
	 */
	private String rightUpLabel;
	
	private String rightUpLabelpy;
	
	private String rightUpLabelzm;

	private String rightUpContent;
	
	private String rightUpContentpy;
	
	private String rightUpContentzm;

	/**
	 * rightDown is the last position group before businessType in toString.
	 */
	private String rightDownLabel;
	
	private String rightDownLabelpy;
	
	private String rightDownLabelzm;

	private String rightDownContent;
	
	private String rightDownContentpy;
	
	private String rightDownContentzm;

	private String businessType;// 业务类型

	/**
	 * businessTypepy and businessTypezm close the toString output, after businessType.
	 */
	private String businessTypepy;
	
	private String businessTypezm;
	
	/**
	 * refId and the three extraInfo fields are not part of toString; they are reached only through
	 * their accessors.
	 */
	private String refId;// 原始表单id

	private String extraInfo1;// 扩展信息1

	private String extraInfo2;// 扩展信息2

	private String extraInfo3;// 扩展信息3

	/**
	 * This is a primitive int, so an unset type reads as 0, and toString does not append it
	 * either.
	 */
	private int type;// 待办事项类型
	
	/**
	 * previousParams and previousResult are independent strings; nothing here links a result to
	 * its params.
	 */
	public String getPreviousParams() {
		return previousParams;
	}

	public void setPreviousParams(String previousParams) {
		this.previousParams = previousParams;
	}

	public String getPreviousResult() {
		return previousResult;
	}

	public void setPreviousResult(String previousResult) {
		this.previousResult = previousResult;
	}

	public String getTinyType() {
		return tinyType;
	}

	public void setTinyType(String tinyType) {
		this.tinyType = tinyType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLeftUpLabel() {
		return leftUpLabel;
	}

	public void setLeftUpLabel(String leftUpLabel) {
		this.leftUpLabel = leftUpLabel;
	}

	public String getLeftUpContent() {
		return leftUpContent;
	}

	public void setLeftUpContent(String leftUpContent) {
		this.leftUpContent = leftUpContent;
	}

	public String getLeftDownLabel() {
		return leftDownLabel;
	}

	public void setLeftDownLabel(String leftDownLabel) {
		this.leftDownLabel = leftDownLabel;
	}

	public String getLeftDownContent() {
		return leftDownContent;
	}

	public void setLeftDownContent(String leftDownContent) {
		this.leftDownContent = leftDownContent;
	}

	public String getRightUpLabel() {
		return rightUpLabel;
	}

	public void setRightUpLabel(String rightUpLabel) {
		this.rightUpLabel = rightUpLabel;
	}

	public String getRightUpContent() {
		return rightUpContent;
	}

	public void setRightUpContent(String rightUpContent) {
		this.rightUpContent = rightUpContent;
	}

	public String getRightDownLabel() {
		return rightDownLabel;
	}

	public void setRightDownLabel(String rightDownLabel) {
		this.rightDownLabel = rightDownLabel;
	}

	public String getRightDownContent() {
		return rightDownContent;
	}

	public void setRightDownContent(String rightDownContent) {
		this.rightDownContent = rightDownContent;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	/**
	 * The extraInfo1 and extraInfo2 getters and setters are interleaved, but each method touches
	 * only its own field.
	 */
	public String getExtraInfo1() {
		return extraInfo1;
	}

	public String getExtraInfo2() {
		return extraInfo2;
	}

	public void setExtraInfo1(String extraInfo1) {
		this.extraInfo1 = extraInfo1;
	}

	public void setExtraInfo2(String extraInfo2) {
		this.extraInfo2 = extraInfo2;
	}

	public String getExtraInfo3() {
		return extraInfo3;
	}

	public void setExtraInfo3(String extraInfo3) {
		this.extraInfo3 = extraInfo3;
	}


	public String getLeftUpLabelpy() {
		return leftUpLabelpy;
	}

	public void setLeftUpLabelpy(String leftUpLabelpy) {
		this.leftUpLabelpy = leftUpLabelpy;
	}

	public String getLeftUpLabelzm() {
		return leftUpLabelzm;
	}

	public void setLeftUpLabelzm(String leftUpLabelzm) {
		this.leftUpLabelzm = leftUpLabelzm;
	}

	public String getLeftUpContentpy() {
		return leftUpContentpy;
	}

	public void setLeftUpContentpy(String leftUpContentpy) {
		this.leftUpContentpy = leftUpContentpy;
	}

	public String getLeftUpContentzm() {
		return leftUpContentzm;
	}

	public void setLeftUpContentzm(String leftUpContentzm) {
		this.leftUpContentzm = leftUpContentzm;
	}

	public String getLeftDownLabelpy() {
		return leftDownLabelpy;
	}

	public void setLeftDownLabelpy(String leftDownLabelpy) {
		this.leftDownLabelpy = leftDownLabelpy;
	}

	public String getLeftDownLabelzm() {
		return leftDownLabelzm;
	}

	public void setLeftDownLabelzm(String leftDownLabelzm) {
		this.leftDownLabelzm = leftDownLabelzm;
	}

	public String getLeftDownContentpy() {
		return leftDownContentpy;
	}

	public void setLeftDownContentpy(String leftDownContentpy) {
		this.leftDownContentpy = leftDownContentpy;
	}

	public String getLeftDownContentzm() {
		return leftDownContentzm;
	}

	public void setLeftDownContentzm(String leftDownContentzm) {
		this.leftDownContentzm = leftDownContentzm;
	}

	public String getRightUpLabelpy() {
		return rightUpLabelpy;
	}

	public void setRightUpLabelpy(String rightUpLabelpy) {
		this.rightUpLabelpy = rightUpLabelpy;
	}

	public String getRightUpLabelzm() {
		return rightUpLabelzm;
	}

	public void setRightUpLabelzm(String rightUpLabelzm) {
		this.rightUpLabelzm = rightUpLabelzm;
	}

	public String getRightUpContentpy() {
		return rightUpContentpy;
	}

	public void setRightUpContentpy(String rightUpContentpy) {
		this.rightUpContentpy = rightUpContentpy;
	}

	public String getRightUpContentzm() {
		return rightUpContentzm;
	}

	public void setRightUpContentzm(String rightUpContentzm) {
		this.rightUpContentzm = rightUpContentzm;
	}

	public String getRightDownLabelpy() {
		return rightDownLabelpy;
	}

	public void setRightDownLabelpy(String rightDownLabelpy) {
		this.rightDownLabelpy = rightDownLabelpy;
	}

	public String getRightDownLabelzm() {
		return rightDownLabelzm;
	}

	public void setRightDownLabelzm(String rightDownLabelzm) {
		this.rightDownLabelzm = rightDownLabelzm;
	}

	public String getRightDownContentpy() {
		return rightDownContentpy;
	}

	public void setRightDownContentpy(String rightDownContentpy) {
		this.rightDownContentpy = rightDownContentpy;
	}

	public String getRightDownContentzm() {
		return rightDownContentzm;
	}

	public void setRightDownContentzm(String rightDownContentzm) {
		this.rightDownContentzm = rightDownContentzm;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getBusinessTypepy() {
		return businessTypepy;
	}

	public void setBusinessTypepy(String businessTypepy) {
		this.businessTypepy = businessTypepy;
	}

	public String getBusinessTypezm() {
		return businessTypezm;
	}

	public void setBusinessTypezm(String businessTypezm) {
		this.businessTypezm = businessTypezm;
	}

	/**
	 * Concatenates 28 values: tinyType, then the 24 position fields (six per group, in leftUp,
	 * leftDown, rightUp, rightDown order), then the businessType trio.
	 */
	@Override
	public String toString()
	{
		// No separators are inserted, and a null field appends the text "null"; with only tinyType
		// "A" and businessType "B" set, the result is "A", then "null" 24 times, then "B", then
		// "null" twice.
		StringBuilder sb = new StringBuilder();
		// Because values touch directly, "ab"+"c" and "a"+"bc" give the same text, so the result
		// cannot be split back into fields.
		sb.append(tinyType).append(leftUpLabel).append(leftUpLabelpy).append(leftUpLabelzm).append(leftUpContent).append(leftUpContentpy).append(leftUpContentzm)
				.append(leftDownLabel).append(leftDownLabelpy).append(leftDownLabelzm).append(leftDownContent).append(leftDownContentpy).append(leftDownContentzm)
				.append(rightUpLabel).append(rightUpLabelpy).append(rightUpLabelzm).append(rightUpContent).append(rightUpContentpy).append(rightUpContentzm)
				.append(rightDownLabel).append(rightDownLabelpy).append(rightDownLabelzm).append(rightDownContent).append(rightDownContentpy).append(rightDownContentzm)
				.append(businessType).append(businessTypepy).append(businessTypezm);
		return sb.toString();
	}
}
