/*
 * A form for a signed-card application made of rows, each holding a date, a time, a reason and a
 * remark. initDatas reads the application's temporary transport slot: an existing application
 * fills one row per sub item, a String sets the date of one new row, and anything else gives one
 * default row. submit gathers the rows into submitApp, requires at least one row, then calls
 * submitAttachment; submitAPp marks the application and sends it. If the server replies with a
 * List, a flow dialog is opened, and the users chosen there are attached before the same request
 * is sent again. dealReadOnly locks every row unless the loaded status is 0 or 8.
 */
package com.dallalix.kdmoa.activity.ehr;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Density;
import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.ehr.EhrApplicationVO;
import com.dallalix.kdmoa.bean.ehr.EhrUser;
import com.dallalix.kdmoa.bean.ehr.SignedCardApplicationSubListVO;
import com.dallalix.kdmoa.bean.ehr.SignedCardApplicationVO;
import com.dallalix.kdmoa.bean.ehr.SignedReasonVO;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.KPopupWindow;
import com.dallalix.kdmoa.widget.attachment.AttachmentView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/***
 * 补签申请Activity
 */
public class SignedCardApplicationWriteActivity extends
    EhrApplicationBaseActivity {
  /**
   * Set only when the transport slot holds a String.
   */
  private String defaultTime;
  /**
   * Never null once initDatas has run; it supplies the application key to submit and the status to
   * dealReadOnly.
   */
  private SignedCardApplicationVO oldApp;
  /**
   * Created once and reused, so the flow users and status from an earlier attempt stay on it.
   */
  private SignedCardApplicationVO submitApp;
  /**
   * Must not be empty, because addSubList reads its last element as the default reason.
   */
  private List<SignedReasonVO> signedReasonList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.ehr_signed_app_write);
    // The row container is looked up before super.onCreate so it already exists when the base
    // setup runs.
    subGroup = (ViewGroup) findViewById(R.id.subs);
    super.onCreate(savedInstanceState);
  }

  @Override
  public void initPops() {
  }

  @Override
  public EhrApplicationVO initDatas() {
    signedReasonList = getUserGroup().getEhrUser().getDatas()
        .getSignedReasons();
    Object inObject = getKDApplication().getTmpTransport();
    // A SignedCardApplicationVO is checked first; any other type leaves both oldApp and
    // defaultTime null.
    if (inObject instanceof SignedCardApplicationVO) {
      oldApp = (SignedCardApplicationVO) inObject;
    } else if (inObject instanceof String) {
      defaultTime = (String) inObject;
    }
    if (oldApp != null) {
      List<SignedCardApplicationSubListVO> subs = oldApp.getSubList();
      if (subs != null && subs.size() > 0) {
        for (SignedCardApplicationSubListVO sub : subs) {
          // addSubList fills default values, which are then overwritten with the saved sub item's
          // values.
          View child = addSubList(null);
          child.setVisibility(View.VISIBLE);
          TextView signedDate = (TextView) child
              .findViewById(R.id.signed_date);
          TextView signedTime = (TextView) child
              .findViewById(R.id.signed_time);
          TextView singedReason = (TextView) child
              .findViewById(R.id.signed_reason);
          TextView singedRemark = (TextView) child
              .findViewById(R.id.signed_remark);
          signedDate.setText(sub.getSignedDate());
          signedTime.setText(sub.getSignedTime());
          singedReason.setText(sub.getReason().getReasonName());
          singedRemark.setText(sub.getRemark());
        }
      }
    } else {
      // An empty application keeps oldApp non-null, so submit and dealReadOnly can read its key
      // and status.
      oldApp = new SignedCardApplicationVO();
      View child = addSubList(null);
      if (defaultTime != null) {
        TextView signedDate = (TextView) child.findViewById(R.id.signed_date);
        // Only the text before the first space is used; for "X Y" the date becomes X.
        signedDate.setText(defaultTime.split(" ")[0]);
      }
      child.setVisibility(View.VISIBLE);
    }
    return oldApp;
  };

  public void submit(View view) {
    if (submitApp == null) {
      submitApp = new SignedCardApplicationVO();
    }
    submitApp.setAttachments(getAppAtts());
    // The key of the loaded application is reused; for a new form it comes from the empty object
    // made in initDatas.
    submitApp.setApplicationPK(oldApp.getApplicationPK());
    submitApp.setApplyUser(getEhrUser());
    submitApp.setSubList(getSubs());
    // checkValues only counts rows, so rows with any content pass.
    if (checkValues(submitApp.getSubList())) {
      submitAttachment();
    }
  }

  @Override
  public void submitAPp() {
    // Status 3 is set just before sending; a failed send changes it to 8.
    submitApp.setApprovalStatus(3);
    startNetSubmit();
  }

  private boolean checkValues(List<SignedCardApplicationSubListVO> subs) {
    boolean result = true;
    if (subs.size() > 0) {
      result = true;
    } else {
      result = false;
      KDialogHelper.showToast(this, getString(R.string.leave_sub_null));
    }
    return result;
  }

  private List<SignedCardApplicationSubListVO> getSubs() {
    List<SignedCardApplicationSubListVO> subs = new ArrayList<SignedCardApplicationSubListVO>();
    int count = subGroup.getChildCount();
    for (int i = 0; i < count; i++) {
      View child = subGroup.getChildAt(i);
      // Only children tagged "subList" are rows; any other child of the container is skipped.
      if ("subList".equals(child.getTag())) {
        TextView signedDate = (TextView) child.findViewById(R.id.signed_date);
        TextView signedTime = (TextView) child.findViewById(R.id.signed_time);
        TextView singedReason = (TextView) child
            .findViewById(R.id.signed_reason);
        TextView singedRemark = (TextView) child
            .findViewById(R.id.signed_remark);
        SignedCardApplicationSubListVO sub = new SignedCardApplicationSubListVO();
        sub.setSignedDate(signedDate.getText().toString());
        sub.setSignedTime(signedTime.getText().toString());
        // The reason is matched by its display name; a name with no match stores null.
        sub.setReason(getReasonFromName(singedReason.getText().toString()));
        sub.setRemark(singedRemark.getText().toString());
        subs.add(sub);
      }
    }
    return subs;
  }

  private void startNetSubmit() {
    new AsyncTask<Void, Void, KMessage<?>>() {

      @Override
      protected void onPreExecute() {
        showProgressDialog();
      }

      @Override
      protected KMessage<?> doInBackground(Void... params) {
        return getEhrBiz().submitApply(submitApp, "SubmitSignedCardApply");
      }

      @Override
      protected void onPostExecute(KMessage<?> result) {
        if (!isActivityFinished()) {
          dismissProgressDialog();
          // A null result fails dealMessage or the info check, and both cases go to the status-8
          // branch.
          if (dealMessage(result) && result.getInfo() != null) {
            Object rtnObject = result.getInfo();
            // The returned info is placed in the transport slot so the flow dialog can read it.
            getKDApplication().setTmpTransport(rtnObject);
            if (rtnObject instanceof List) {
              startActivityForResult(FlowToDialogActivity.class, 1);
            } else {
              KDialogHelper.showToast(self(),
                  getString(R.string.send_success));
              // Result 1 lets the caller know the application was sent.
              setResult(1);
              finish();
            }
          } else {
            // Status 8 counts as editable in dealReadOnly, so a failed send leaves the form open
            // for changes.
            submitApp.setApprovalStatus(8);
          }
          super.onPostExecute(result);
        }
      }
    }.execute();
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A result of 1 from the flow dialog means it has put the chosen users into the transport
    // slot.
    if (requestCode == 1 && resultCode == 1) {
      List<EhrUser> flows = (List<EhrUser>) getKDApplication()
          .getTmpTransport();
      submitApp.setFlowTo(flows);
      // The same submitApp is sent again, now with the flow users attached.
      startNetSubmit();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public View addSubList(View view) {
    View sub = getLayoutInflater().inflate(
        R.layout.ehr_signed_app_write_sub, null);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    // A 15dp top margin separates each row from the one above it.
    params.topMargin = Util4Density.dip2px(this, 15);
    sub.setLayoutParams(params);
    TextView signedDate = (TextView) sub.findViewById(R.id.signed_date);
    TextView signedTime = (TextView) sub.findViewById(R.id.signed_time);
    TextView singedReason = (TextView) sub.findViewById(R.id.signed_reason);
    // 86400000 ms is 24 hours, so the default date is this time yesterday.
    String yesterday = Util4Date.toDateFormat(new Date(System
        .currentTimeMillis() - 86400000));
    signedDate.setText(yesterday);
    signedTime.setText("09:00:00");
    singedReason.setText(signedReasonList.get(signedReasonList.size() - 1)
        .getReasonName());
    // The base class adds the row and returns the view passed to it.
    return super.addSubList(sub);
  }

  public void chooseSignedTime(View view) {
    Util4Log.d("chooseBeginTime click");
    showWheel(view);
  }

  public void chooseReason(final View view) {
    DisplayMetrics dm = getResources().getDisplayMetrics();
    final List<String> typesList = new ArrayList<String>();
    for (SignedReasonVO type : signedReasonList) {
      typesList.add(type.getReasonName());
    }
    boolean op = false;
    // For example, if 200dp converts to 600px on a screen 1920px high, a getPopHeight of 1500
    // gives 2100, which is more than 1920, so the upward layout is used at y 1500 - 600 = 900.
    if (getPopHeight(view) + Util4Density.dip2px(this, 200) > dm.heightPixels) {
      op = true;
    }
    final KPopupWindow popupWindowSignedReason;
    if (!op) {
      popupWindowSignedReason = new KPopupWindow(this);
    } else {
      popupWindowSignedReason = new KPopupWindow(this,
          R.layout.common_poplist_right_arrow_op);
    }
    popupWindowSignedReason.setDatas(typesList);
    final KPopupWindow window = popupWindowSignedReason;
    popupWindowSignedReason
        .setOnPopupWindowClickListener(new KPopupWindow.OnPopupWindowClickListener() {
          @Override
          public void onPopupWindowItemClick(int position) {
            /***
             * 给控件赋值
             */
            TextView tmpReasonChooseTextView = (TextView) view
                .findViewById(R.id.signed_reason);
            tmpReasonChooseTextView.setText(typesList.get(position));
            window.dismiss();
          }
        });
    if (!op) {
      showPop(popupWindowSignedReason, view);
    } else {
      popupWindowSignedReason.showAtLocation(view, Gravity.RIGHT
          | Gravity.TOP, 0,
          getPopHeight(view) - Util4Density.dip2px(this, 200));
    }
  }

  private SignedReasonVO getReasonFromName(String name) {
    for (SignedReasonVO reason : signedReasonList) {
      // The first reason with an equal name is returned.
      if (reason.getReasonName().equals(name)) {
        return reason;
      }
    }
    return null;
  }

  @Override
  public void dealReadOnly() {
    // Only statuses 0 and 8 stay editable; for example, status 3, set on submit, makes the form
    // read-only.
    if (!(oldApp.getApprovalStatus() == 8 || oldApp
        .getApprovalStatus() == 0)) {
      int count = subGroup.getChildCount();
      for (int i = 0; i < count; i++) {
        View child = subGroup.getChildAt(i);
        if ("subList".equals(child.getTag())) {
          TextView signedTime = (TextView) child
              .findViewById(R.id.signed_time);
          TextView signedReason = (TextView) child
              .findViewById(R.id.signed_reason);
          TextView signedRemark = (TextView) child
              .findViewById(R.id.signed_remark);
          // Removing the drawables hides the picker arrows on the time and reason fields.
          signedTime.setCompoundDrawables(null, null, null, null);
          signedReason.setCompoundDrawables(null, null, null, null);
          signedRemark.setHint(null);
          readOnly((EditText) signedRemark);
          // Removing the click listeners stops the time and reason pickers from opening.
          child.findViewById(R.id.chooseReasonRow).setOnClickListener(null);
          child.findViewById(R.id.chooseSignedTimeRow).setOnClickListener(null);
          child.findViewById(R.id.removeSubListBtn).setVisibility(View.GONE);
          child.findViewById(R.id.addSubListBtn).setVisibility(View.GONE);
          child.findViewById(R.id.line).setVisibility(View.GONE);
        }
      }
      findViewById(R.id.submit).setVisibility(View.GONE);
      // With attachments, only the empty slots with no image path are hidden; with none, the whole
      // attachment row is hidden.
      if (oldApp.getAttachments() != null && oldApp.getAttachments().size() != 0) {
        for (int i = 0; i < attGroup.getChildCount(); i++) {
          AttachmentView image = (AttachmentView) attGroup.getChildAt(i);
          if (image.getImagePath() == null) {
            image.setVisibility(View.GONE);
          }
        }
      } else {
        findViewById(R.id.attsRow).setVisibility(View.GONE);
      }
    }
  }
}
