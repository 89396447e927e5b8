/*
 * Handles daily PLM reports on the PLM server URL: saving weekly data, monthly summaries, a single
 * week's report and the user's project list.
 */
package com.dallalix.kdmoa.biz;

import com.seldavel.util.Util4Json;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.daily.plm.MonthlyData;
import com.dallalix.kdmoa.bean.daily.plm.ProjectInfoVO;
import com.dallalix.kdmoa.bean.daily.plm.ProjectQueryCondition;
import com.dallalix.kdmoa.bean.daily.plm.QueryCondition;
import com.dallalix.kdmoa.bean.daily.plm.WeeklyData;
import com.dallalix.kdmoa.common.KConstants;

import java.util.List;

public class DailyPlmBiz extends BaseBiz {


    @Override
    protected String getURL() {
        return KConstants.SERVER_URL_DAILY_PLM;
    }

    public DailyPlmBiz(KDApplication ka) {
        super(ka);
    }

    /**
     * With classEntity null, the reply's info is parsed without a target class.
     */
    public KMessage<WeeklyData> doSaveReport(WeeklyData wd) {
        classEntity = null;
        return getMessageWithJsonParams("SaveReport", wd);
    }

    public KMessage<List<MonthlyData>> doGetPlmReportSummary(QueryCondition qc) {
        subClassEntity = MonthlyData.class;
        classEntity = List.class;
        return getMessageWithJsonParams("GetPlmReportSummary", qc);
    }

    public KMessage<WeeklyData> doGetPlmReportByWeek(QueryCondition qc) {
        classEntity = WeeklyData.class;
        return getMessageWithJsonParams("GetPlmReportByWeek", qc);
    }

    public KMessage<List<ProjectInfoVO>> doQueryUserProjects(ProjectQueryCondition qc) {

        // Builds params directly: the condition is serialized with Util4Json.toJson(qc, false)
        // rather than the bean-package overload, then encrypted, and the reply is parsed with no
        // target class.
        params.put("method", "GetAllproject");
        params.put("params", encrypt(Util4Json.toJson(qc, false)));
        classEntity = null;
        return getMessageWithParamsFixed();
    }


}
