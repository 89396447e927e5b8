package com.dallalix.kdmoa.bean.daily.sale;

import com.dallalix.kdmoa.bean.crm.CrmAccountVO;
import java.util.List;

/**
 * 销售活动。id 为空表示新建，负数为本地临时 id；typeId/subTypeId 存的是类型名称；
 * hasFee/hasLiveTalk 为 "Y"/"N"；source 为 1 表示来自 CRM（只读）
 */
public class SaleActivity {
	private Long id;
	private String typeId; // 活动类型
	private String subTypeId; // 活动子类型
	private String busId; // 商机
	private String busiName;
	private String customerId; // 客户
	private String custName;
	private String contactsName; // 联系人
	private String workContent; // 工作内容
	private String projectProcess; // 项目进度
	private String workTarget; // 工作目标
	private String otherNote; // 其他
	private String hasFee; // 是否有费用
	private double feeAmount; // 费用
	private String feeDesc; // 费用描述
	private int isTravel; // 是否出差 1/0
	private String travelPlace; // 出差地点
	private String hasLiveTalk; // 是否面谈
	private String remark; // 备注
	private String startDate;
	private String endDate;
	private int source; // 来源，1 为 CRM
	private List<CrmAccountVO> accounts; // 商机关联的客户

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getSubTypeId() {
		return subTypeId;
	}

	public void setSubTypeId(String subTypeId) {
		this.subTypeId = subTypeId;
	}

	public String getBusId() {
		return busId;
	}

	public void setBusId(String busId) {
		this.busId = busId;
	}

	public String getBusiName() {
		return busiName;
	}

	public void setBusiName(String busiName) {
		this.busiName = busiName;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getContactsName() {
		return contactsName;
	}

	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}

	public String getWorkContent() {
		return workContent;
	}

	public void setWorkContent(String workContent) {
		this.workContent = workContent;
	}

	public String getProjectProcess() {
		return projectProcess;
	}

	public void setProjectProcess(String projectProcess) {
		this.projectProcess = projectProcess;
	}

	public String getWorkTarget() {
		return workTarget;
	}

	public void setWorkTarget(String workTarget) {
		this.workTarget = workTarget;
	}

	public String getOtherNote() {
		return otherNote;
	}

	public void setOtherNote(String otherNote) {
		this.otherNote = otherNote;
	}

	public String getHasFee() {
		return hasFee;
	}

	public void setHasFee(String hasFee) {
		this.hasFee = hasFee;
	}

	public double getFeeAmount() {
		return feeAmount;
	}

	public void setFeeAmount(double feeAmount) {
		this.feeAmount = feeAmount;
	}

	public String getFeeDesc() {
		return feeDesc;
	}

	public void setFeeDesc(String feeDesc) {
		this.feeDesc = feeDesc;
	}

	public int getIsTravel() {
		return isTravel;
	}

	public void setIsTravel(int isTravel) {
		this.isTravel = isTravel;
	}

	public String getTravelPlace() {
		return travelPlace;
	}

	public void setTravelPlace(String travelPlace) {
		this.travelPlace = travelPlace;
	}

	public String getHasLiveTalk() {
		return hasLiveTalk;
	}

	public void setHasLiveTalk(String hasLiveTalk) {
		this.hasLiveTalk = hasLiveTalk;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public List<CrmAccountVO> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<CrmAccountVO> accounts) {
		this.accounts = accounts;
	}
}
