/*
 * Fetches weekly customer event details from the PSMS event server URL.
 */
package com.dallalix.kdmoa.biz;

import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.customertimesheet.PsmsEventWeekQueryCondition;
import com.dallalix.kdmoa.bean.customertimesheet.PsmsWeeklyDetailVO;
import com.dallalix.kdmoa.common.KConstants;

import java.util.List;

public class CustomerTimeSheetBiz extends BaseBiz {

    @Override
    protected String getURL() {
        return KConstants.SERVER_URL_PSMS_EVENT;
    }

    public CustomerTimeSheetBiz(KDApplication ka) {
        super(ka);
    }

    /**
     * The condition is sent as encrypted JSON, and since classEntity is List the reply's info is
     * parsed as a list of PsmsWeeklyDetailVO.
     */
    public KMessage<List<PsmsWeeklyDetailVO>> doQueryWeekEvent(PsmsEventWeekQueryCondition condition) {
        subClassEntity = PsmsWeeklyDetailVO.class;
        classEntity = List.class;
        KMessage<List<PsmsWeeklyDetailVO>> result = getMessageWithJsonParams("QueryWeekEvent", condition);

			return result;
    }

}
