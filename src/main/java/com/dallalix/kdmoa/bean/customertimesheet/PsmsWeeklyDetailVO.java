package com.dallalix.kdmoa.bean.customertimesheet;

import java.util.List;

/**
 * 工时日历一天的事件
 */
public class PsmsWeeklyDetailVO {
	private List<CustomerTimeEveryDayVO> customerTimeEveryDayVO;

	public List<CustomerTimeEveryDayVO> getCustomerTimeEveryDayVO() {
		return customerTimeEveryDayVO;
	}

	public void setCustomerTimeEveryDayVO(List<CustomerTimeEveryDayVO> customerTimeEveryDayVO) {
		this.customerTimeEveryDayVO = customerTimeEveryDayVO;
	}
}
