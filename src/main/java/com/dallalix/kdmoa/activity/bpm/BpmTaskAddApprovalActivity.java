/*
 * Collects a required note, chosen recipients and two radio choices, and writes them with
 * operation type "17" into the BpmApprovalVO that onCreate takes from the application's temporary
 * transport. getBpmApprovalVO changes and returns that same object, and submit checks the note
 * before passing control to the base class. When the note gains focus, a delayed message scrolls
 * the page.
 */
package com.dallalix.kdmoa.activity.bpm;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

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
 * 功能 : 加签
 */
@InjectLayout(id = R.layout.bpm_task_add_approval)
public class BpmTaskAddApprovalActivity extends BmpTaskBtnHandleBase {

    @InjectView
    EditText content;

    @InjectView
    RadioButton no, yes;
    @InjectView
    RadioGroup actionRadioGroup;
    @InjectView
    RadioGroup transTypeRadioGroup;

    @InjectView
    ScrollView scroll;

    BpmApprovalVO task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        task = (BpmApprovalVO) getKDApplication().getTmpTransport();
        content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Message 1 is posted 150 ms after the note gains focus; losing focus posts
                    // nothing.
                    getHandler().sendEmptyMessageDelayed(1, 150);
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
             scroll.fullScroll(130);
        }
        return super.handleMessage(msg);
    }

    @Override
    public BpmApprovalVO getBpmApprovalVO() {
        List<KUser> users = getUsers();
        // Recipients change only when users were picked; otherwise `to` keeps the transported
        // value.
        if (users != null && users.size() > 0) {
            List<String> to = new ArrayList<String>();
            for (KUser user : users) {
                to.add(user.getAccount());
            }
            task.setTo(to);
        }
        task.setApprovalNote(content.getText().toString());
        task.setOperationType("17");

        // A checked id of R.id.no gives transType 1; any other id gives 2, including -1 when
        // nothing is checked. The action below follows the same pattern with R.id.rtn.
        if (transTypeRadioGroup.getCheckedRadioButtonId() == R.id.no) {
            task.setTransType(1);
        } else {
            task.setTransType(2);
        }

        if (actionRadioGroup.getCheckedRadioButtonId() == R.id.rtn) {
            task.setAction(1);
        } else {
            task.setAction(2);
        }
        return task;
    }

    @Override
    public void submit(View view) {
        // An empty note shows "备注不能为空" (note may not be empty) and stops there; text made only of
        // spaces passes.
        if (content.getText().toString().equals("")) {
            KDialogHelper.showToast(this, "备注不能为空");
        } else {
            super.submit(view);
        }
    }

}
