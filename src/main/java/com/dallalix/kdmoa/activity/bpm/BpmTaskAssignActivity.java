/*
 * Collects a reason and chosen users, then hands the transported approval object to the base
 * class's submit flow. onCreate takes the BpmApprovalVO from the application's temporary
 * transport. getBpmApprovalVO fills in recipients, the typed reason and operation type "6" on that
 * same object, and submit blocks an empty reason.
 */
package com.dallalix.kdmoa.activity.bpm;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.bpm.BpmApprovalVO;
import com.dallalix.kdmoa.bean.common.KUser;
import com.dallalix.kdmoa.common.KDialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能 : 转交
 */
@InjectLayout(id = R.layout.bpm_task_assign)
public class BpmTaskAssignActivity extends BmpTaskBtnHandleBase {

    @InjectView
    TextView content;

    BpmApprovalVO task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        task = (BpmApprovalVO) getKDApplication().getTmpTransport();
    }

    @Override
    public BpmApprovalVO getBpmApprovalVO() {
        List<KUser> users = getUsers();
        // Recipient accounts replace `to` only when at least one user is selected; otherwise the
        // object keeps its existing list.
        if (users != null && users.size() > 0) {
            List<String> to = new ArrayList<String>();
            for (KUser user : users) {
                to.add(user.getAccount());
            }
            task.setTo(to);
        }
        task.setApprovalNote(content.getText().toString());
        task.setOperationType("6");
        return task;
    }

    @Override
    public void submit(View view) {
        if (content.getText().toString().equals("")) {
            KDialogHelper.showToast(this, "交办原因不能为空");
        } else {
            super.submit(view);
        }
    }
}
