/*
 * Issues BPM workflow calls against the BPM server URL: task detail, approval history and
 * submission, chart data and BPM id lookup. Most methods set classEntity and, for lists,
 * subClassEntity before delegating to BaseBiz, so those fields decide how each reply is parsed.
 * doQueryTaskDetail2 instead posts the shared params itself and parses the reply with fastjson,
 * decrypting info when the reply's encrypt flag is set.
 */
package com.dallalix.kdmoa.biz;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.seldavel.util.Util4Des;
import com.seldavel.util.Util4Net;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.bean.bpm.BpmApprovalVO;
import com.dallalix.kdmoa.bean.bpm.ChartCombo;
import com.dallalix.kdmoa.bean.bpm.ChartCond;
import com.dallalix.kdmoa.bean.bpm.ChartOthersItem;
import com.dallalix.kdmoa.bean.bpm.MobileProcessTask;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.common.KConstants;

import java.util.List;

public class BpmBiz extends BaseBiz {

    public BpmBiz(KDApplication ka) {
        super(ka);
    }

    @Override
    protected String getURL() {
        return KConstants.SERVER_URL_BPM;
    }

    public KMessage<MobileProcessTask> doQueryTaskDetail(String processTaskId) {
        classEntity = MobileProcessTask.class;
        KMessage<MobileProcessTask> message = getMessageWithStringParams("QueryTaskDetail", processTaskId);
        return message;
    }

    /**
     * Posts without an explicit timeout and never consults classEntity. Returns null for a null or
     * empty response; otherwise desc, sid and the encrypt flag are copied and info is converted to
     * MobileProcessTask.
     */
    public KMessage<MobileProcessTask> doQueryTaskDetail2(String processTaskId) {

        params.put("method", "QueryTaskDetail");
        params.put("params", encrypt(processTaskId));
        String result = Util4Net.httpPost(getURL(), params);

        KMessage<MobileProcessTask> reultKMessage = null;

        if (!TextUtils.isEmpty(result)) {

            KMessage<JSONObject> kMessage = JSON.parseObject(result, new TypeReference<KMessage<JSONObject>>() {
            });

            reultKMessage = new KMessage<MobileProcessTask>();
            reultKMessage.setDesc(kMessage.getDesc());
            reultKMessage.setSid(kMessage.getSid());
            reultKMessage.setEncrypt(kMessage.getEncrypt());

            if (kMessage != null && kMessage.getInfo() != null) {
                MobileProcessTask mobileProcessTask = null;
                if (kMessage.isEncrypt()) {
                    // When encrypted, info is turned back into a JSON string, decrypted, and the
                    // plaintext parsed; otherwise the JSONObject converts directly.
                    String decrypt = Util4Des.decrypt(JSON.toJSONString(kMessage.getInfo()), "DES_KEY0");
                    mobileProcessTask = JSON.parseObject(decrypt, new TypeReference<MobileProcessTask>() {
                    });
                } else {
                    mobileProcessTask = JSON.toJavaObject(kMessage.getInfo(), MobileProcessTask.class);
                }

                reultKMessage.setInfo(mobileProcessTask);
            }

        }

        return reultKMessage;
    }

    public KMessage<String> doQueryApprovalHistory(String actInstId) {
        // String.class routes parsing through getKMessage with no target class.
        classEntity = String.class;
        KMessage<String> reultKMessage = getMessageWithStringParams("QueryApprovalHistory", actInstId);
        return reultKMessage;
    }

    public KMessage<String> doSubmitApproval(BpmApprovalVO bpmApprovalVO) {
        classEntity = String.class;
        KMessage<String> reultKMessage = getMessageWithJsonParams("SubmitApproval", bpmApprovalVO);
        return reultKMessage;
    }

    /**
     * List with ChartCombo elements, so the reply's info is parsed as a list of ChartCombo.
     */
    public KMessage<List<ChartCombo>> doQueryChartCombo(ChartCond cond) {
        classEntity = List.class;
        subClassEntity = ChartCombo.class;
        KMessage<List<ChartCombo>> result = getMessageWithJsonParams("QueryChartCombo", cond);
        return result;
    }

    public KMessage<List<?>> doQueryChartPersonal(ChartCond cond) {
        // Cleared because an earlier call on this instance may have left an element type here;
        // this posts the same QueryChart method as doQueryChartChartOthers, which instead sets
        // ChartOthersItem.
        subClassEntity = null;
        classEntity = List.class;
        KMessage<List<?>> result = getMessageWithJsonParams("QueryChart", cond);
        return result;
    }

    public KMessage<List<?>> doQueryChartChartOthers(ChartCond cond) {
        classEntity = List.class;
        subClassEntity = ChartOthersItem.class;
        KMessage<List<?>> result = getMessageWithJsonParams("QueryChart", cond);
        return result;
    }

    /**
     * The accounts JSON is sent as a raw string, encrypted but not serialized again.
     */
    public KMessage<String> doQueryBpmIds(String accountsJsonString) {
        classEntity = String.class;
        KMessage<String> result = getMessageWithStringParams("QueryBpmIds", accountsJsonString);
        return result;
    }

}
