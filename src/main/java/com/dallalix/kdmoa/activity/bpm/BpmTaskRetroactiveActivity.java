/*
 * Builds the approval object for operation type "7" without any text input. onCreate takes the
 * BpmApprovalVO from the application's temporary transport, and getBpmApprovalVO sets the
 * recipient accounts and the type on it. The inherited submit is used unchanged.
 */
package com.dallalix.kdmoa.activity.bpm;

import android.os.Bundle;

import com.seldavel.app.annotation.InjectLayout;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.bpm.BpmApprovalVO;
import com.dallalix.kdmoa.bean.common.KUser;

import java.util.ArrayList;
import java.util.List;

@InjectLayout(id = R.layout.bpm_task_retroactive)
public class BpmTaskRetroactiveActivity extends BmpTaskBtnHandleBase {

    BpmApprovalVO task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        task = (BpmApprovalVO) getKDApplication().getTmpTransport();
    }

    @Override
    public BpmApprovalVO getBpmApprovalVO() {

        List<KUser> users = getUsers();
        // A null or empty user list leaves the existing recipients untouched.
        if (users != null && users.size() > 0) {
            List<String> to = new ArrayList<String>();
            for (KUser user : users) {
                to.add(user.getAccount());
            }
            task.setTo(to);
        }
        task.setOperationType("7");
        return task;
    }
}
