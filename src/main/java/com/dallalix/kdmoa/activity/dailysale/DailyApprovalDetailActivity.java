/*
 * Collects a leader's comment and rating on one report and submits them, then returns the rating
 * and text to the caller on success. The report id comes from the "id" extra. save sends the note,
 * id, account and chosen level from a background task and then reports the result.
 */
package com.dallalix.kdmoa.activity.dailysale;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.daily.sale.ReportApproval;
import com.dallalix.kdmoa.common.KDialogHelper;

@InjectLayout(id = R.layout.dailysale_approval)
public class DailyApprovalDetailActivity extends DailySaleBaseActivity {
    /**
     * Injected from the "id" extra; it is parsed as an int when saving, so a non-numeric value
     * throws NumberFormatException in the background step.
     */
    @InjectData(key = "id")
    String id;
    @InjectView
    EditText note;
    @InjectView
    RadioGroup radioGroup;

    /**
     * One instance reused across save attempts, so a level set by an earlier attempt stays if none
     * of the listed radio buttons is checked later.
     */
    ReportApproval approval = new ReportApproval();

    public void save(View v) {
        // Only exactly empty text is rejected, with a toast, and nothing is sent in that case.
        if (note.getText().toString().equals("")) {
            KDialogHelper.showToast(this, "审批意见不能为空");
        } else {
            showProgressDialog();
            new AsyncTask<Void, Void, KMessage<Object>>() {
                @Override
                protected KMessage<Object> doInBackground(Void... params) {
                    approval.setComment(note.getText().toString());
                    approval.setReportId(Integer.parseInt(id));
                    approval.setAccount(getAccount());
                    // Maps the checked button to a level text; when no case matches, setLevel is
                    // not called.
                    switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.nice:
                        approval.setLevel("好");
                        break;
                    case R.id.ok:
                        approval.setLevel("中");
                        break;
                    case R.id.bad:
                        approval.setLevel("差");
                        break;
                    }
                    return getDailySaleBiz().doSaveComment(approval);
                }

                protected void onPostExecute(KMessage<Object> reportKMessage) {
                    dismissProgressDialog();
                    // dealMessage gates the reply first; sid 1 means success, and any other sid
                    // shows the server's desc text in an alert.
                    if (dealMessage(reportKMessage)) {
                        if (reportKMessage.getSid() == 1) {
                            KDialogHelper.showToast(self(), "提交成功...");
                            Intent intent = new Intent();
                            // Level and note are returned under "level" and "content", the keys
                            // DailyWeeklyListActivity reads in onActivityResult.
                            intent.putExtra("level", approval.getLevel());
                            intent.putExtra("content", approval.getComment());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            KDialogHelper.showAlert(self(), "", reportKMessage.getDesc());
                        }
                    }
                }
            }.execute();
        }
    }
}
