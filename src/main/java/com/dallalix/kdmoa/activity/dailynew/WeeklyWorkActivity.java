/*
 * Shows one task's work hours for seven consecutive days starting at beginDate, lets the user step
 * or type each day's hours, and returns the edited task list. onCreate parses the task JSON and a
 * comma-separated day-flag string, builds one row per day, records each row's views in datas under
 * its date string, and wires the plus, minus and keypad inputs, which write both the row text and
 * a Task. checkReadonly then locks rows by calendar week, future date and day flag. saveTask sends
 * the tasks, remark and isChangedTask back as result code 1 and finishes.
 */
package com.dallalix.kdmoa.activity.dailynew;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.ui.common.CycleView;
import com.seldavel.util.CalendarUtil;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4Density;
import com.seldavel.util.Util4Json;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.daily.plm.Task;
import com.dallalix.kdmoa.widget.KeyboardView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * 一周的工作总结
 */
@InjectLayout(id = R.layout.dailynew_weekly_work)
public class WeeklyWorkActivity extends DailyNewBaseActivity {

    @InjectData(key = "taskName")
    String taskName;
    @InjectData(key = "projectName")
    String projectName;
    @InjectData(key = "remark")
    String remark;
    @InjectData(key = "beginDate")
    String beginDate;
    @InjectData(key = "tasksJson")
    String tasksJson;
    @InjectView
    TextView remarkView;
    @InjectView
    ViewGroup contents;
    @InjectView
    TextView projectNameView;
    @InjectView
    TextView taskNameView;
    @InjectView
    KeyboardView keyboardView;

    String dateFlagStr;//传进来的标志(可读，可写，可修改)
    /**
     * Split list of day flags, null when the extra is empty. checkReadonly only reads it when it
     * has at least seven entries, indexed Monday first.
     */
    List<String> dateFlag;//传进来的标志(可读，可写，可修改)
    private List<Task> tasks;
    /**
     * Maps each row's formatted date to its views; checkReadonly iterates these keys, so it covers
     * exactly the rows built in onCreate.
     */
    Map<String, ViewHolder> datas = new HashMap<String, WeeklyWorkActivity.ViewHolder>();


    /**
     * Row the keypad was last opened for; OnKeyPressed writes the typed value into it and reads
     * its tag as the Task to update.
     */
    TextView clickedWorkTimeView;

    private boolean isChangedTask = false;//是否修改过工时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // tasks must be parsed before the row loop, which matches each date against
        // task.getTaskTime() for every task.
        tasks = Util4Json.toObject(tasksJson, Task.class);
        dateFlagStr = getIntent().getStringExtra("dateFlag");
        if (!TextUtils.isEmpty(dateFlagStr)) {
            String[] dates = dateFlagStr.split(",");
            if ((dates != null) && (dates.length > 0)) {
                dateFlag = Arrays.asList(dates);
            }
        }
        projectNameView.setText(projectName);
        taskNameView.setText(taskName);
        remarkView.setText(remark);

        Date beginTime = Util4Date.toDate(beginDate);		//将传入的日期字符串转换成Date
        for (int i = 1; i <= 7; i++) {
            final int index = i;
            View view = getLayoutInflater().inflate(R.layout.dailynew_weekly_work_item, null);
            // -1 is MATCH_PARENT width; each row is 80dp high.
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, Util4Density.dip2px(self(), 80)));

            final ViewHolder holder = new ViewHolder();
            // Row i is beginDate plus i-1 calendar days. The formatted string is the key in datas
            // and is matched against each task's taskTime.
            Calendar dayCal = Calendar.getInstance();
            dayCal.setTime(beginTime);
            dayCal.add(Calendar.DAY_OF_MONTH, i - 1);
            String date = Util4Date.toDateFormat(dayCal.getTime());
            datas.put(date, holder);
            holder.weekdayTitle = getView(view, R.id.weekdayTitle);
            holder.weekdateTitle = getView(view, R.id.weekdateTitle);
            holder.line_blue = getView(view, R.id.line_blue);
            holder.addBtn = getView(view, R.id.addBtn);
            holder.subBtn = getView(view, R.id.subBtn);
            holder.worktime = getView(view, R.id.worktime);
            holder.thirdCycle = getView(view, R.id.thirdCycle);
            holder.bottomLine = getView(view, R.id.bottomLine);
            // Only the first and last rows differ: a 10dp top margin on the blue line for the
            // first, and a 10dp bottom margin plus a visible bottom line for the last.
            if (i == 1) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.line_blue.getLayoutParams();
                params.setMargins(0, Util4Density.dip2px(self(), 10), 0, 0);
            } else if (i == 7) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.line_blue.getLayoutParams();
                params.setMargins(0, 0, 0, Util4Density.dip2px(self(), 10));
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
            // The row starts with the hours of the first task whose taskTime equals this date;
            // with no match the text stays as inflated.
            for (Task task : tasks) {
                if (task.getTaskTime().equals(date)) {
                    holder.worktime.setText((task.getHours()) + "");
                    break;
                }
            }

            holder.weekdayTitle.setText("星期" + CalendarUtil.toWeekChinese(i));
            holder.weekdateTitle.setText(date);

            // Inserting at childCount-2 puts each row just before the last two fixed children, so
            // rows stay in day order above them.
            contents.addView(view, contents.getChildCount() - 2);
            // Plus steps by 0.5 and wraps: empty text becomes 0.5, 23.5 becomes 24.0, and 24.0
            // goes back to 0.0. The result goes to the first task with this date; if none matches
            // only the text changes, yet isChangedTask is still set.
            holder.addBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String timeOld = holder.worktime.getText().toString();
                    double time;
                    if (timeOld.equals("")) {
                        time = 0.5;
                    } else {
                        time = Double.parseDouble(timeOld);
                        if (Math.abs(time - 24.0) < 0.000001) {
                            time = 0;
                        } else {
                            time += 0.5;
                        }
                    }
                    holder.worktime.setText(String.valueOf(time));
                    for (Task task : tasks) {
                        if (task.getTaskTime().equals(date)) {
                            task.setHours(time);
                            break;
                        }
                    }
                    isChangedTask = true;
                }
            });
            // Minus mirrors plus: empty text becomes 0.0, 0.0 wraps to 24.0, and 8.0 becomes 7.5.
            // The tolerance compare avoids exact double equality.
            holder.subBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String timeOld = holder.worktime.getText().toString();
                    double time;
                    if (timeOld.equals("")) {
                        time = 0;
                    } else {
                        time = Double.parseDouble(timeOld);
                        if (Math.abs(time - 0.0) < 0.000001) {
                            time = 24;
                        } else {
                            time -= 0.5;
                        }
                    }
                    holder.worktime.setText(String.valueOf(time));
                    for (Task task : tasks) {
                        if (task.getTaskTime().equals(date)) {
                            task.setHours(time);
                            break;
                        }
                    }
                    isChangedTask = true;
                }
            });

            // Unlike the buttons, the keypad path picks the task by list position, row i to
            // tasks[i-1], and stores it in the view's tag for OnKeyPressed.
            holder.worktime.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    clickedWorkTimeView = holder.worktime;
                    clickedWorkTimeView.setTag(tasks.get(index - 1));
                    keyboardView.setDefaultValue("");
                    keyboardView.showSelectView();
                }
            });
        }
        checkReadonly();
        keyboardView.setOnKeyboardStatusChangeListener(new KeyboardView.OnKeyboardStatusChangeListener() {
            public void OnKeyboardStatusChange(int status, String value) {
                // Status 1 darkens the status bar while the keypad is shown; any other status
                // restores the app blue.
                if (status == 1) {
                    setStatusBarColor(Color.parseColor("#006d9b"));
                } else {
                    setStatusBarColor(getResources().getColor(R.color.blue));
                }
            }

            @Override
            public void OnKeyPressed(int pressedValue, String oldValue, String newValue) {
                // Only pressedValue -3 commits a value. Whole numbers gain ".0", so "8" is shown
                // as "8.0", the same form the plus and minus buttons produce and parse. The task's
                // hours are always set, but isChangedTask is raised only for a change above 1e-6.
                if (pressedValue == -3) {
                    if (!newValue.contains(".")) {
                        clickedWorkTimeView.setText(newValue + ".0");
                    } else {
                        clickedWorkTimeView.setText(newValue);
                    }

                    final Task task = (Task) clickedWorkTimeView.getTag();
                    double oldHours = task.getHours();
                    double newHours = Double.parseDouble(newValue);

                    task.setHours(newHours);

                    if (Math.abs(oldHours - newHours) > 0.000001) {
                        isChangedTask = true;
                    }
                }
            }
        });
    }

    /**
     * 检测一周的日期可否可编辑或可写
     */
    private void checkReadonly() {
        Calendar ca = Calendar.getInstance();
        Date today = new Date();
        ca.setTime(today);
        // DAY_OF_WEEK 1 is Sunday, so a Sunday takes the previous week's number and each week runs
        // Monday to Sunday for this comparison.
        int todayWeek = ca.get(Calendar.WEEK_OF_YEAR);
        int todayDay = ca.get(Calendar.DAY_OF_WEEK);
        if (todayDay == 1) {
            todayWeek = todayWeek - 1;
        }
        for (String d : datas.keySet()) {
            Date date = Util4Date.toDate(d);
            ca.setTime(date);
            int dateWeek = ca.get(Calendar.WEEK_OF_YEAR);
            int dateDay = ca.get(Calendar.DAY_OF_WEEK);
            if (dateDay == 1) {
                dateWeek = dateWeek - 1;
            }
            // Sunday is moved to 8 so Monday..Sunday become 2..8 and dateDayCopy-2 indexes
            // dateFlag 0..6; for example Wednesday (4) reads dateFlag[2].
            int dateDayCopy = dateDay;
            if (Calendar.SUNDAY == dateDayCopy) {
                dateDayCopy = 8;
            }
            boolean canWrite = false;
            // On a Monday the previous week is still writable as well as the current one; on other
            // days only the current week is. Any date later than now is read-only regardless.
            if (todayDay == Calendar.MONDAY) {
                if ((dateWeek + 1 == todayWeek || dateWeek == todayWeek)) {
                    canWrite = true;
                }
            } else if (dateWeek == todayWeek) {
                canWrite = true;
            }
            if (!canWrite || date.getTime() > today.getTime()) {
                readyOnly(datas.get(d));
            }
            // Flags apply after the week check: "0" or "3" lock the row, and "2" recolors the
            // hours with the reject color, which also replaces the read-only text color if the row
            // was locked above.
            if ((dateFlag != null) && (dateFlag.size() > 6)) {
                if (("0".equals(dateFlag.get(dateDayCopy - 2))) || ("3".equals(dateFlag.get(dateDayCopy - 2)))) {
                    readyOnly(datas.get(d));
                } else if ("2".equals(dateFlag.get(dateDayCopy - 2))) {
                    datas.get(d).worktime.setTextColor(getResources().getColor(R.color.reject_calendar_work));
                }
            }
        }
    }

    /**
     * Locks a row: titles, buttons and hours text are disabled, the circle turns white and the
     * hours text takes the read-only blue. Nothing in this class re-enables a row.
     */
    private void readyOnly(ViewHolder holder) {
        holder.weekdayTitle.setEnabled(false);
        holder.weekdateTitle.setEnabled(false);
        holder.addBtn.setEnabled(false);
        holder.subBtn.setEnabled(false);
        holder.worktime.setEnabled(false);
        holder.thirdCycle.setColor(getResources().getColor(R.color.white));
        holder.worktime.setTextColor(getResources().getColor(R.color.textcolor_blue2));
    }

    class ViewHolder {
        TextView weekdayTitle;
        TextView weekdateTitle;
        View line_blue;
        View addBtn;
        View subBtn;
        TextView worktime;
        CycleView thirdCycle;
        View bottomLine;
    }

    public void saveTask(View v) {
        // A remark that differs from the one passed in counts as a change even when no hours were
        // edited.
        if (!remarkView.getText().toString().equals(remark)) {
            isChangedTask = true;
        }
        final Intent data = new Intent();
        data.putExtra("taskJson", Util4Json.toJson(tasks));
        data.putExtra("remark", remarkView.getText().toString());
        data.putExtra("isChangedTask", isChangedTask);
        // The caller receives result code 1 with the tasks re-serialized, including hours edited
        // in place by the row handlers.
        setResult(1, data);
        finish();
    }
}
