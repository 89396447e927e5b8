/*
 * Describes one button with an id, name, icon class, three Integer values, a Long sn and a string,
 * exposed through protected fields and accessor pairs.
 */
package com.dallalix.kdmoa.bean.ehr;

public class ApproveBtn {
	/**
	 * The fields are protected, so subclasses can reach them directly as well as through the
	 * accessors.
	 */
	protected String id;
	protected String btnname;
	protected String iconclsname;
	/**
	 * The four numeric fields start with non-null defaults (0, 0, 1 and 1), so a freshly built
	 * button returns numbers from its getters, but each setter accepts null and overwrites the
	 * default.
	 */
	protected Integer operatortype = 0;
	protected Long sn = 0l;
	protected Integer ismobile =1;
	protected Integer isnormaluse=1;
	protected String  prevscriptmobile;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBtnname() {
		return btnname;
	}
	public void setBtnname(String btnname) {
		this.btnname = btnname;
	}
	public String getIconclsname() {
		return iconclsname;
	}
	public void setIconclsname(String iconclsname) {
		this.iconclsname = iconclsname;
	}
	public Integer getOperatortype() {
		return operatortype;
	}
	public void setOperatortype(Integer operatortype) {
		this.operatortype = operatortype;
	}
	public Long getSn() {
		return sn;
	}
	public void setSn(Long sn) {
		this.sn = sn;
	}
	public Integer getIsmobile() {
		return ismobile;
	}
	public void setIsmobile(Integer ismobile) {
		this.ismobile = ismobile;
	}
	
	public Integer getIsnormaluse() {
		return isnormaluse;
	}
	public void setIsnormaluse(Integer isnormaluse) {
		this.isnormaluse = isnormaluse;
	}
	public String getPrevscriptmobile() {
		return prevscriptmobile;
	}
	public void setPrevscriptmobile(String prevscriptmobile) {
		this.prevscriptmobile = prevscriptmobile;
	}
	
	
}
