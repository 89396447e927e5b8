/*
 * Drives daily sales reporting on the sales server URL: report summaries, daily reports and
 * saving, activity types, leader comments, fee data, approval comments, CRM customer, opportunity
 * and contact pages, and an authority check. Each method sets the parse type before posting
 * through BaseBiz; List with a subClassEntity yields a typed list.
 */
package com.dallalix.kdmoa.biz;

import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.crm.CrmAccountVO;
import com.dallalix.kdmoa.bean.crm.CrmContactVO;
import com.dallalix.kdmoa.bean.crm.CrmOpportunityVO;
import com.dallalix.kdmoa.bean.crm.QueryPageCond;
import com.dallalix.kdmoa.bean.daily.sale.ActivityType;
import com.dallalix.kdmoa.bean.daily.sale.CostDetail;
import com.dallalix.kdmoa.bean.daily.sale.MonthlyData;
import com.dallalix.kdmoa.bean.daily.sale.QueryCondition;
import com.dallalix.kdmoa.bean.daily.sale.Report;
import com.dallalix.kdmoa.bean.daily.sale.ReportApproval;
import com.dallalix.kdmoa.common.KConstants;

import java.util.List;

public class DailySaleBiz extends BaseBiz {


    @Override
    protected String getURL() {
        return KConstants.SERVER_URL_DAILY_SALE;
    }

    public DailySaleBiz(KDApplication ka) {
        super(ka);
    }

    public KMessage<List<MonthlyData>> doGetSaleReportSummary(QueryCondition qc) {
        subClassEntity = MonthlyData.class;
        classEntity = List.class;
        return getMessageWithJsonParams("GetSaleReportSummary", qc);
    }

    /**
     * classEntity is not set here, so the reply is parsed with whatever type the previous call on
     * this instance left, or with no target class on a fresh instance.
     */
    public KMessage<Object> doGetSaleReportByDay(String day) {
        KMessage<Object> result = getMessageWithStringParams("GetSaleReportByDay", day);

        return result;
    }

    public KMessage<Object> doSaveSaleReport(Report report) {
        // Object.class is neither String nor List, so parsing goes through getKMessageAs with
        // Object.
        classEntity = Object.class;
        return getMessageWithJsonParams("SaveSaleReport", report);
    }


    /**
     * Takes no payload argument, so it writes the method name into params and calls
     * getMessageWithParamsFixed directly.
     */
    public KMessage<List<ActivityType>> doLoadActivityType() {

        params.put("method", "LoadActivityType");
        subClassEntity = ActivityType.class;
        classEntity = List.class;

        return getMessageWithParamsFixed();

    }

    public KMessage<String> doGetLeaderComment(String account) {
        classEntity = String.class;
        KMessage<String> result = getMessageWithStringParams("GetLeaderComment", account);
        return result;
    }


    public KMessage<List<CostDetail>> doGetFeeSummary(QueryCondition qc) {
        subClassEntity = CostDetail.class;
        classEntity = List.class;
        return getMessageWithJsonParams("GetFeeSummary", qc);
    }

    public KMessage<String> doGetFeeDetail(QueryCondition qc) {


        classEntity = String.class;
        KMessage<String> result = getMessageWithJsonParams("GetFeeDetail", qc);
        return result;

    }

    public KMessage<Object> doSaveComment(ReportApproval reportApproval) {
        classEntity = Object.class;
        return getMessageWithJsonParams("SaveComment", reportApproval);
    }

    /**
     * Each CRM page query sends its QueryPageCond as encrypted JSON and parses the reply as a list
     * of the matching VO type.
     */
    public KMessage<List<CrmAccountVO>> doQueryCrmCustomers(QueryPageCond qp) {
        classEntity = List.class;
        subClassEntity = CrmAccountVO.class;
        return getMessageWithJsonParams("QueryCrmCustomers", qp);
    }

    public KMessage<List<CrmOpportunityVO>> doQueryCrmOppo(QueryPageCond qp) {
        classEntity = List.class;
        subClassEntity = CrmOpportunityVO.class;
        return getMessageWithJsonParams("QueryCrmOppo", qp);
    }

    public KMessage<List<CrmContactVO>> doQueryCrmContacts(QueryPageCond qp) {
        classEntity = List.class;
        subClassEntity = CrmContactVO.class;
        return getMessageWithJsonParams("QueryCrmContacts", qp);
    }

    public KMessage<String> doHasAuthority(String account) {
        classEntity = String.class;
        return getMessageWithStringParams("HasAuthority", account);
    }

}
