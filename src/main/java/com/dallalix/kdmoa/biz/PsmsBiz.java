package com.dallalix.kdmoa.biz;

import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.psms.ComplaintsType;
import com.dallalix.kdmoa.bean.psms.MobileComplaintVO;
import com.dallalix.kdmoa.bean.psms.QueryCond;
import com.dallalix.kdmoa.common.KConstants;

import java.util.List;

/**
 * Client for the PSMS server at KConstants.SERVER_URL_PSMS.
 */
public class PsmsBiz extends BaseBiz {

	public PsmsBiz(KDApplication context) {
		super(context);
	}

	@Override
	protected String getURL() {
		
		return KConstants.SERVER_URL_PSMS;
	}

	public KMessage<List<MobileComplaintVO>> doQueryComplaints( QueryCond queryCond ) {
		subClassEntity = MobileComplaintVO.class;
		classEntity = List.class;
		return getMessageWithJsonParams("QueryComplaints", queryCond);
	}

	/**
	 * Open projects come back as the same MobileComplaintVO element type as complaints.
	 */
	public KMessage<List<MobileComplaintVO>> doQueryProjectOpen( QueryCond queryCond ) {
		subClassEntity = MobileComplaintVO.class;
		classEntity = List.class;
		return getMessageWithJsonParams("QueryProjectOpen", queryCond);
	}

	/**
	 * This query takes no argument, so null is passed as the string parameter.
	 */
	public KMessage<List<ComplaintsType>> doQueryComplaintsType() {
		subClassEntity = ComplaintsType.class;
		classEntity = List.class;
		return getMessageWithStringParams("QueryComplaintsType", null);
	}
}
