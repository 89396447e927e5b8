/*
 * Holds one opportunity record as plain strings with a getter and setter per field, plus an
 * attached list of account objects; no method validates, converts or derives any value, so every
 * field stays null until it is set.
 */
package com.dallalix.kdmoa.bean.crm;

import java.util.List;

public class CrmOpportunityVO {
         private   String   rowId;
         private   String   oppName;
         private   String   accRowId;
         private   String   accName;
         private   String   oppLeval;
         private   String   oppType;
         private   String   oppSource;
	     /**
	      * saleStageId and saleStageName are set separately; nothing here keeps the name in step
	      * with the id.
	      */
	     private   String   saleStageId;
	     private  String    saleStageName;

	     /**
	      * Unlike the private fields above, this list has package access, so classes in the same
	      * package can read or replace it without the accessor pair; the setter stores the
	      * caller's list itself rather than a copy.
	      */
	     List<CrmAccountVO> crmAccountVOs;
	     
	     
	     
	     
	public List<CrmAccountVO> getCrmAccountVOs() {
		return crmAccountVOs;
	}
	public void setCrmAccountVOs(List<CrmAccountVO> crmAccountVOs) {
		this.crmAccountVOs = crmAccountVOs;
	}
	public String getRowId() {
		return rowId;
	}
	public void setRowId(String rowId) {
		this.rowId = rowId;
	}
	public String getOppName() {
		return oppName;
	}
	public void setOppName(String oppName) {
		this.oppName = oppName;
	}
	public String getAccRowId() {
		return accRowId;
	}
	public void setAccRowId(String accRowId) {
		this.accRowId = accRowId;
	}
	public String getAccName() {
		return accName;
	}
	public void setAccName(String accName) {
		this.accName = accName;
	}
	public String getOppLeval() {
		return oppLeval;
	}
	public void setOppLeval(String oppLeval) {
		this.oppLeval = oppLeval;
	}
	public String getOppType() {
		return oppType;
	}
	public void setOppType(String oppType) {
		this.oppType = oppType;
	}
	public String getOppSource() {
		return oppSource;
	}
	public void setOppSource(String oppSource) {
		this.oppSource = oppSource;
	}
	public String getSaleStageId() {
		return saleStageId;
	}
	public void setSaleStageId(String saleStageId) {
		this.saleStageId = saleStageId;
	}
	public String getSaleStageName() {
		return saleStageName;
	}
	public void setSaleStageName(String saleStageName) {
		this.saleStageName = saleStageName;
	}
	     
	     
	     
	     
}
