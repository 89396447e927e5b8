/*
 * Extends the common application object with a list of sub-entries, kept as the same list
 * reference passed to the setter.
 */
package com.dallalix.kdmoa.bean.ehr;

import java.util.List;

public class SignedCardApplicationVO extends EhrApplicationVO{
	private List<SignedCardApplicationSubListVO> subList;

	public List<SignedCardApplicationSubListVO> getSubList() {
		return subList;
	}

	public void setSubList(List<SignedCardApplicationSubListVO> subList) {
		this.subList = subList;
	}
}
