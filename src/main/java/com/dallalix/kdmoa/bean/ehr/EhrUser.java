/*
 * Extends KUser with a company key and an EhrDatasVO of category lists, both held through plain
 * accessor pairs.
 */
package com.dallalix.kdmoa.bean.ehr;

import com.dallalix.kdmoa.bean.common.KUser;

public class EhrUser extends KUser{
	private String corpPk;

	private EhrDatasVO datas;

	public String getCorpPk() {
		return corpPk;
	}
	public void setCorpPk(String corpPk) {
		this.corpPk = corpPk;
	}
	public EhrDatasVO getDatas() {
		return datas;
	}
	public void setDatas(EhrDatasVO datas) {
		this.datas = datas;
	}
	
	
}
