/*
 * Collects a new task's name, plan dates and project, checks them, and returns the task as JSON to
 * the screen that started it. The project comes from SelectProjectActiviy, which is started with
 * request code FLAG_PAGE and read back in onActivityResult. The two date pickers fill the begin
 * and end fields. saveTask reads those fields plus the stored projectInfoVO and sends the task
 * back with result code 1 under the extra "task".
 */
package com.dallalix.kdmoa.activity.dailynew;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.timerpicker2.KDTimerWheel;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Json;
import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.daily.plm.ProjectInfoVO;
import com.dallalix.kdmoa.bean.daily.plm.Task;
import com.dallalix.kdmoa.common.KDialogHelper;

import java.util.ArrayList;
import java.util.List;

@InjectLayout(id = R.layout.dailynew_add_task)
public class NewTaskActivity extends DailyNewBaseActivity {

    /**
     * Used both as the request code for the project picker and as the result code expected back;
     * the picker answers with 1, which matches.
     */
    public static final int FLAG_PAGE = 1;
    @InjectView
    TextView beginTime;
    @InjectView
    TextView endTime;

    @InjectView
    TextView et_project_name;

    private ProjectInfoVO projectInfoVO;

    @InjectView(id = R.id.projName)
    TextView taskName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The begin date starts as today and the picker only replaces it, so saveTask tests only
        // the end date for emptiness.
        beginTime.setText(Util4Date.getToday());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must equal 1, so any other result, such as a cancelled picker, leaves the
        // current project untouched.
        if (requestCode == FLAG_PAGE && resultCode == FLAG_PAGE) {
            String jsonData = data.getStringExtra("data");
            if (!TextUtils.isEmpty(jsonData)) {
                // A null parse result is ignored, so any earlier choice stays.
                ProjectInfoVO projectVO = (ProjectInfoVO) Util4Json.toObject(jsonData, ProjectInfoVO.class);
                if (projectVO != null) {
                    projectInfoVO = projectVO;
                    et_project_name.setText(projectInfoVO.getProjectName());
                }
            }
        }
    }

    public void saveTask(View v) {

        // Checks run in order and stop at the first failure with a toast: name, then end date,
        // then date order, then project. The end date is tested for emptiness before the
        // comparison parses it.
        if (taskName.getText().toString().equals("")) {
            KDialogHelper.showToast(self(), "任务名称不能为空");
        } else if (endTime.getText().toString().equals("")) {
            KDialogHelper.showToast(self(), "计划结束时间不能为空");
        } else if (Util4Date.toTime(beginTime.getText().toString()).getTime() > Util4Date.toTime(endTime.getText().toString()).getTime()) {
            KDialogHelper.showToast(self(), "计划结束时间不能小于计划开始时间");
        } else if (TextUtils.isEmpty(et_project_name.getText().toString())) {
            KDialogHelper.showToast(self(), "任务所属项目不能为空");
        } else {
            List<String> dateFlags = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                dateFlags.add("1");
            }
            Task task = new Task();
            task.setTaskName(taskName.getText().toString());
            task.setStartDate(beginTime.getText().toString());
            task.setEndDate(endTime.getText().toString());
            task.setDateFlag(dateFlags);
            // The project field was checked above, but projectInfoVO can still be null or lack a
            // name; either case falls back to the label "自建任务". A missing code leaves the task's
            // code unset.
            if (null != projectInfoVO) {
                if (!TextUtils.isEmpty(projectInfoVO.getProjectCode())) {
                    task.setProjectCode(projectInfoVO.getProjectCode());
                }
                if (!TextUtils.isEmpty(projectInfoVO.getProjectName())) {
                    task.setProjectName(projectInfoVO.getProjectName());
                } else {
                    task.setProjectName("自建任务");
                }
            } else {
                task.setProjectName("自建任务");
            }
            Intent in = new Intent();
            in.putExtra("task", Util4Json.toJson(task));
            // The task goes back as JSON under "task" with result code 1, then the screen closes.
            setResult(1, in);
            finish();
        }
    }

    public void chooseEndTime(View view) {
        try {
            // The wheel hides hour and minute, so only a date is picked. It opens on the current
            // end date, or on today when the field is empty. Confirming writes the wheel's time
            // string into the field, and the other button only closes the dialog. Any exception
            // while building or showing the picker is logged and not rethrown.
            final KDTimerWheel wheel = new KDTimerWheel(this);
            wheel.setShowHour(false);
            wheel.setShowMinute(false);
            if (endTime.getText() == null || endTime.getText().equals("")) {
                wheel.setDefaultTime(Util4Date.toTime(Util4Date.getToday()));
            } else {
                wheel.setDefaultTime(Util4Date.toTime(endTime.getText().toString()));
            }
            wheel.create();
            KDialogHelper.showTimerPicker(wheel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String currentChooseDate = wheel.getCurrentTime();
                            endTime.setText(currentChooseDate);
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } catch (Exception e) {
            Util4Log.handleLog(e);
        }
    }

    public void chooseBeginTime(View view) {
        try {
            // The same picker flow as chooseEndTime, applied to the begin field.
            final KDTimerWheel wheel = new KDTimerWheel(this);
            wheel.setShowHour(false);
            wheel.setShowMinute(false);
            if (beginTime.getText() == null || beginTime.getText().equals("")) {
                wheel.setDefaultTime(Util4Date.toTime(Util4Date.getToday()));
            } else {
                wheel.setDefaultTime(Util4Date.toTime(beginTime.getText().toString()));
            }
            wheel.create();
            KDialogHelper.showTimerPicker(wheel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String currentChooseDate = wheel.getCurrentTime();
                            beginTime.setText(currentChooseDate);
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } catch (Exception e) {
            Util4Log.handleLog(e);
        }
    }

    public void chooseProject(View view) {
        // The picker screen returns the chosen project as JSON under "data" with result code 1,
        // which onActivityResult handles.
        startActivityForResult(SelectProjectActiviy.class, FLAG_PAGE);
    }

}
