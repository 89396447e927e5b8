/*
 * Builds and submits a business-trip application form on top of the shared application screen. The
 * base onCreate calls initDatas, initPops and dealReadOnly in that order: initDatas fills the
 * fields from a handed-over application or from next-day defaults, initPops builds the type
 * picker, and dealReadOnly locks the form unless the status is 0 or 8. Pressing submit copies the
 * fields into submitApp and validates the time range. It then hands off to the base class's
 * attachment upload, which calls back submitAPp, and from there startNetSubmit. A List reply opens
 * a flow-target picker whose result resubmits; any other reply finishes the screen with result 1.
 */
package com.dallalix.kdmoa.activity.ehr;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.seldavel.util.Util4Date;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.ehr.BusinessTravelApplicationVO;
import com.dallalix.kdmoa.bean.ehr.BusinessTravelSubVO;
import com.dallalix.kdmoa.bean.ehr.BusinessTravelTypeVO;
import com.dallalix.kdmoa.bean.ehr.EhrApplicationVO;
import com.dallalix.kdmoa.bean.ehr.EhrUser;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.KPopupWindow;
import com.dallalix.kdmoa.widget.attachment.AttachmentView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 出差申请
 */
public class BusinessApplicationWriteActivity extends EhrApplicationBaseActivity {

    /**
     * Business types from the user's EHR data, set in initDatas before initPops runs; the popup
     * lists their names in this order and getTypeByName maps a chosen name back to its object.
     */
    private List<BusinessTravelTypeVO> types;

    private TextView businessType;// 出差类型
    private TextView beginDate;//出差申请开始时间日期部分
    private TextView beginTime;//出差申请开始时间时间部分
    private TextView endDate;//出差申请结束时间日期部分
    private TextView endTime;//出差申请结束时间时间部分
    private TextView place;//出差地点
    private TextView reason;//出差原因

    /**
     * Application loaded by initDatas, or a fresh empty one; it supplies the primary key and
     * approval status, and the base class keeps it as app.
     */
    private BusinessTravelApplicationVO oldApp;

    /**
     * Created on the first submit and reused afterwards, so values such as the flow targets set in
     * onActivityResult stay on it for later submits.
     */
    private BusinessTravelApplicationVO submitApp;

    private KPopupWindow popupWindowType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ehr_business_app_write);

        businessType = (TextView) findViewById(R.id.app_type);

        beginDate = (TextView) findViewById(R.id.date_begin);
        beginTime = (TextView) findViewById(R.id.time_begin);
        endDate = (TextView) findViewById(R.id.date_end);
        endTime = (TextView) findViewById(R.id.time_end);

        place = (TextView) findViewById(R.id.business_place);
        reason = (TextView) findViewById(R.id.reason);

        // Layout and views are bound before super.onCreate, because the base onCreate calls
        // initDatas, initPops and dealReadOnly, which all use these fields.
        super.onCreate(savedInstanceState);

    }


    @Override
    public void initPops() {
        // Names are added in the order of types, so a popup position indexes both typesList and
        // types.
        List<String> typesList = new ArrayList<String>();
        for (BusinessTravelTypeVO type : types) {
            typesList.add(type.getBusinessTypeName());
        }
        popupWindowType = new KPopupWindow(this, 160, 160);
        popupWindowType.setDatas(typesList);
        popupWindowType.setOnPopupWindowClickListener(new KPopupWindow.OnPopupWindowClickListener() {

            @Override
            public void onPopupWindowItemClick(int position) {
                popupWindowType.dismiss();
                String currentChoose = typesList.get(position);
                businessType.setText(currentChoose);
            }
        });
    }


    @Override
    public EhrApplicationVO initDatas() {
        types = getUserGroup().getEhrUser().getDatas().getBusinessTypes();
        // A previous screen passes an existing application through the shared temporary slot; null
        // means a new application is being written.
        oldApp = (BusinessTravelApplicationVO) getKDApplication().getTmpTransport();
        if (oldApp != null) {
            businessType.setText(oldApp.getType().getBusinessTypeName());
            beginDate.setText(oldApp.getBusiSub().getBeginDate());
            beginTime.setText(oldApp.getBusiSub().getBeginTime());
            endDate.setText(oldApp.getBusiSub().getEndDate());
            endTime.setText(oldApp.getBusiSub().getEndTime());
            place.setText(oldApp.getBusiSub().getBusinessPlace());
            reason.setText(oldApp.getBusiSub().getBusinessReason());
        }else{
            oldApp = new BusinessTravelApplicationVO();
            // A new form preselects the first type, so types must hold at least one entry here.
            businessType.setText(types.get(0).getBusinessTypeName());
            // 86400000 ms is 24 hours, so both default dates are tomorrow, running 09:00:00 to
            // 17:30:00.
            String tomorrow = Util4Date.toDateFormat(new Date(System.currentTimeMillis() + 86400000L));
            beginDate.setText(tomorrow);
            beginTime.setText("09:00:00");
            endDate.setText(tomorrow);
            endTime.setText("17:30:00");
        }

        return oldApp;
    }

    @Override
    public void dealReadOnly() {
        // Statuses 0 and 8 stay editable, the same rule as checkIsReadonly; 8 is also the status
        // restored after a failed submit.
        if(oldApp.getApprovalStatus()!=8&&oldApp.getApprovalStatus()!=0){
            beginTime.setCompoundDrawables(null, null, null, null);
            endTime.setCompoundDrawables(null, null, null, null);
            businessType.setCompoundDrawables(null, null, null, null);

            findViewById(R.id.chooseBeginTimeRow).setOnClickListener(null);
            findViewById(R.id.chooseEndTimeRow).setOnClickListener(null);
            findViewById(R.id.chooseTypeRow).setOnClickListener(null);

            place.setHint(null);
            reason.setHint(null);

            // The cast requires place and reason to be EditText views in the layout.
            readOnly((EditText) place);
            readOnly((EditText) reason);

            findViewById(R.id.submit).setVisibility(View.GONE);

            //查看图片时将未生成图片的隐藏
            if(oldApp.getAttachments()==null||oldApp.getAttachments().size()==0){
                findViewById(R.id.attsRow).setVisibility(View.GONE);
            }else{
                // Only slots without an image path are hidden, so the filled attachment slots stay
                // visible for viewing.
                for(int i=0;i<attGroup.getChildCount();i++){
                    AttachmentView image = (AttachmentView) attGroup.getChildAt(i);
                    if(image.getImagePath()==null){
                        image.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    @Override
    public void submitAPp() {
        // Status 3 is set just before the network call; startNetSubmit puts it back to 8 if the
        // submit fails.
        submitApp.setApprovalStatus(3);
        startNetSubmit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is also used by the base class's attachment chooser, which answers with
        // RESULT_OK; only result code 1 from the flow dialog is handled here, and super still
        // handles the attachment case.
        if (requestCode == 1) {
            if (resultCode == 1) {
                // FlowToDialogActivity leaves the chosen users in the temporary slot; they are
                // attached and the application is sent again.
                List<EhrUser> flows = (List<EhrUser>) getKDApplication().getTmpTransport();
                submitApp.setFlowTo(flows);
                startNetSubmit();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** 提交申请 */
    public void submit(View view) {
        if(submitApp==null){
            submitApp = new BusinessTravelApplicationVO();
        }

        submitApp.setApplicationPK(oldApp.getApplicationPK());

        submitApp.setApplyUser(getEhrUser());

        // This is the base class's live list, so primary keys that submitAttachment fills in after
        // this line still reach submitApp.
        submitApp.setAttachments(getAppAtts());

        // getTypeByName returns null when the text matches no type name.
        submitApp.setType(getTypeByName(businessType.getText().toString()));

        BusinessTravelSubVO sub = new BusinessTravelSubVO();
        sub.setBeginDate(beginDate.getText().toString());
        sub.setBeginTime(beginTime.getText().toString());
        sub.setEndDate(endDate.getText().toString());
        sub.setEndTime(endTime.getText().toString());
        sub.setBusinessPlace(place.getText().toString());
        sub.setBusinessReason(reason.getText().toString());
        submitApp.setBusiSub(sub);

        // The time range is checked first, and uploading and submitting start only when it passes.
        Boolean check = checkValues(sub);
        if (check) {
            submitAttachment();
        }
    }

    private boolean checkValues(BusinessTravelSubVO sub) {
        boolean flag = true;
        String begin = sub.getBeginDate() + " " + sub.getBeginTime();
        String end = sub.getEndDate() + " " + sub.getEndTime();
        // Equal times are rejected too: a begin and an end that are both on one date at 09:00:00
        // give equal millisecond values, so the toast is shown and nothing is sent.
        if (Util4Date.toTime(begin).getTime() >= Util4Date.toTime(end).getTime()) {
            KDialogHelper.showToast(this, getString(R.string.leave_sub_bbe));
            flag = false;// 起始时间与结束时间不正常
            return flag;
        }
        return flag;
    }

    private void startNetSubmit(){
        new AsyncTask<Void, Void, KMessage<?>>() {

            @Override
            protected void onPreExecute() {
                showProgressDialog();
            }

            @Override
            protected KMessage<?> doInBackground(Void... params) {
                return getEhrBiz().submitApply(submitApp, "SubmitBusinessTravelApply");
            }

            @Override
            protected void onPostExecute(KMessage<?> result) {
                // The UI is touched only if the activity has not finished while the request was
                // running.
                if (!isActivityFinished()) {
                    dismissProgressDialog();
                    if (dealMessage(result) && result.getInfo() != null) {
                        Object rtnObject = result.getInfo();
                        getKDApplication().setTmpTransport(rtnObject);
                        // A List in the reply leads to picking the next approvers, which returns
                        // through onActivityResult with result code 1; any other info is taken as
                        // success.
                        if (rtnObject instanceof List) {
                            startActivityForResult(FlowToDialogActivity.class, 1);
                        } else {
                            KDialogHelper.showToast(self(), getString(R.string.send_success));

                            setResult(1);
                            finish();
                        }
                    }else{//提交失败时恢复状态
                        // Also reached when dealMessage succeeds but carries no info.
                        submitApp.setApprovalStatus(8);
                    }
                    super.onPostExecute(result);
                }
            }

        }.execute();
    }

    public void chooseType(View view) {
        // The popup is anchored at the top-right, its y offset being the vertical middle of the
        // tapped row, taken from getPopHeight.
        popupWindowType.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, getPopHeight(view));
    }

    public void chooseBeginTime(View view) {
        showWheel(view);
    }

    public void chooseEndTime(View view) {
        showWheel(view);
    }


    private BusinessTravelTypeVO getTypeByName(String name) {
        // The first type whose name equals the given text exactly is returned, or null when none
        // matches.
        for (BusinessTravelTypeVO vo : types) {
            if (vo.getBusinessTypeName().equals(name)) {
                return vo;
            }
        }
        return null;
    }

}
