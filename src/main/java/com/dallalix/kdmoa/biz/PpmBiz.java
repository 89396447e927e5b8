package com.dallalix.kdmoa.biz;

import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.ppm.PpmData;
import com.dallalix.kdmoa.bean.ppm.PpmQueryCondition;
import com.dallalix.kdmoa.common.KConstants;

import java.util.List;

/**
 * Client for the PPM server at KConstants.SERVER_URL_PPM.
 */
public class PpmBiz extends BaseBiz {

	public PpmBiz(KDApplication context) {
		super(context);
	}

	/**
	 * Reads the reply as a list of PpmData.
	 */
	public KMessage<List<PpmData>> getTimeSheetList(PpmQueryCondition cond) {
		classEntity = List.class;
		subClassEntity = PpmData.class;
		return getMessageWithJsonParams("GetTimeSheetList", cond);
	}

	@Override
	protected String getURL() {
		return KConstants.SERVER_URL_PPM;
	}
}
