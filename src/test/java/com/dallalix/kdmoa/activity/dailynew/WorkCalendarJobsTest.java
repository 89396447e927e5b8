package com.dallalix.kdmoa.activity.dailynew;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.run;
import static com.dallalix.kdmoa.AppDriver.tap;
import static com.dallalix.kdmoa.AppDriver.tapRow;
import static com.dallalix.kdmoa.AppDriver.text;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.MainHomeActivity;
import com.dallalix.kdmoa.widget.KCalendarMonthly;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oaserver.OaServer;

/** The work calendar (zhangsan): a week's hours on a task, close-out, save and post; a new task in a picked project. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WorkCalendarJobsTest {

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    private OaServer server;
    private CalendarActivity calendar;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        MainHomeActivity home = AppDriver.logInHome("zhangsan");
        AppDriver.tapTile(home, "日报");
        calendar = follow(CalendarActivity.class);
        waitUntil("today's tasks", () -> AppDriver.viewWithText(works(), "考勤模块开发") != null);
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
    }

    /** 8 hours a day on 考勤模块开发 for the days of this week so far, 技术文档整理 closed out; saved, today posted. */
    @Test
    public void logWeekHoursSaveAndPost() throws Exception {
        tap(calendar, "周");
        waitUntil("the week view", () -> calendar.findViewById(R.id.containner_btn).getVisibility() == View.VISIBLE);
        touch(works(), "考勤模块开发");
        WeeklyWorkActivity week = follow(WeeklyWorkActivity.class);
        List<String> days = new ArrayList<String>();
        ViewGroup rows = (ViewGroup) week.findViewById(R.id.contents);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View time = rows.getChildAt(i).findViewById(R.id.worktime);
            if (time != null && time.isEnabled()) {
                time.performClick();
                View keyboard = week.findViewById(R.id.keyboardView);
                if (days.isEmpty()) {
                    // after "10" only the dot is left: no 100 hours
                    tapRow(keyboard, "1");
                    tapRow(keyboard, "0");
                    assertFalse(keyboard.findViewWithTag("value:0").isEnabled());
                    keyboard.findViewWithTag("value:-1").performClick();
                    keyboard.findViewWithTag("value:-1").performClick();
                }
                tapRow(keyboard, "8");
                tapRow(keyboard, "确定");
                assertEquals("8.0", ((TextView) time).getText().toString());
                days.add(text(rows.getChildAt(i), R.id.weekdateTitle));
            }
        }
        ((EditText) week.findViewById(R.id.remarkView)).setText("考勤打卡接口联调");
        week.saveTask(null);
        shadowOf(calendar).receiveResult(week.getIntent(), shadowOf(week).getResultCode(), shadowOf(week).getResultIntent());
        run(100);
        assertEquals("8.0", text(rowOf("考勤模块开发"), R.id.times));

        tapRow(rowOf("技术文档整理"), "结项");
        assertEquals(View.VISIBLE, rowOf("技术文档整理").findViewById(R.id.operate).getVisibility());
        tap(calendar, "保存");
        okAlert("操作成功");
        String today = DAY.format(new Date());
        JSONObject plm = server.getData().object("dailyplm");
        assertTrue(days.contains(today));
        for (String day : days) {
            assertEquals(1, plm.getJSONArray("hours").stream().map(o -> (JSONObject) o).filter(h -> day.equals(h.getString("date"))
                    && "T1001".equals(h.getString("taskCode")) && h.getDoubleValue("hours") == 8.0).count());
        }
        assertEquals("结项", plm.getJSONArray("tasks").getJSONObject(1).getString("operate"));
        assertEquals("考勤打卡接口联调", plm.getJSONArray("remarks").getJSONObject(0).getString("remark"));

        tap(calendar, "提交");
        okAlert("操作成功");
        assertEquals(1, plm.getJSONArray("days").stream().map(o -> (JSONObject) o)
                .filter(d -> today.equals(d.getString("date")) && d.getIntValue("status") == 1).count());

        // the month: today is no longer marked 未填写, the first (past) Monday of the grid is
        tap(calendar, "月");
        KCalendarMonthly month = (KCalendarMonthly) calendar.findViewById(R.id.calendarwidget);
        View weekFrame = (View) calendar.findViewById(R.id.calendarwidgetWeekly).getParent();
        waitUntil("the month's marks", () -> weekFrame.getVisibility() == View.GONE && !calendar.getProgressDialog().isShowing());
        assertFalse(marked(month, new Date()));
        Date first = month.getDateFromIndex(0, 0);
        assertEquals(!DAY.format(first).equals(today), marked(month, first));
    }

    /** A new task in 视频会议系统 (a search for a project that isn't there shows none), saved under a new code. */
    @Test
    public void newTaskInPickedProject() throws Exception {
        tap(calendar, "周");
        waitUntil("the week view", () -> calendar.findViewById(R.id.containner_btn).getVisibility() == View.VISIBLE);
        tap(calendar, "＋ 新建任务");
        NewTaskActivity task = follow(NewTaskActivity.class);
        ((EditText) task.findViewById(R.id.projName)).setText("会议室预约接口");
        tapRow(task.getWindow().getDecorView(), "结束日期");
        tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        String today = DAY.format(new Date());
        assertEquals(today, text(task, R.id.endTime));

        tapRow(task.getWindow().getDecorView(), "所属项目");
        SelectProjectActiviy pick = follow(SelectProjectActiviy.class);
        ListView list = (ListView) pick.findViewById(R.id.list);
        waitUntil("my projects", () -> AppDriver.viewWithText(list, "视频会议系统") != null);
        assertNull(AppDriver.viewWithText(list, "数据中心运维"));
        ((EditText) pick.findViewById(R.id.keywords)).setText("不存在的项目");
        tap(pick, "搜索");
        waitUntil("no project", () -> pick.findViewById(R.id.noResult).getVisibility() == View.VISIBLE);
        ((EditText) pick.findViewById(R.id.keywords)).setText("");
        waitUntil("my projects again", () -> AppDriver.viewWithText(list, "视频会议系统") != null);
        tapRow(list, "视频会议系统");
        shadowOf(task).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("视频会议系统", text(task, R.id.et_project_name));

        tap(task, "保存");
        shadowOf(calendar).receiveResult(task.getIntent(), shadowOf(task).getResultCode(), shadowOf(task).getResultIntent());
        run(100);
        assertEquals("删除", text(rowOf("会议室预约接口"), R.id.id_remove));
        tap(calendar, "保存");
        okAlert("操作成功");
        JSONObject saved = server.getData().object("dailyplm").getJSONArray("tasks").getJSONObject(2);
        assertEquals("会议室预约接口", saved.getString("taskName"));
        assertEquals("P2024002", saved.getString("projectCode"));
        assertEquals(today, saved.getString("endDate"));
        assertEquals("OTH3", saved.getString("taskCode"));
        run(100);
        assertEquals("结项", text(rowOf("会议室预约接口"), R.id.id_remove));
    }

    /** Waits for the alert with the message and taps its 确定. */
    private static void okAlert(String message) throws Exception {
        waitUntil(message, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), message) != null);
        tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private View works() {
        return calendar.findViewById(R.id.works);
    }

    /** The task row showing the name. */
    private View rowOf(String taskName) {
        View v = AppDriver.viewWithText(works(), taskName);
        while (v.getParent() != works()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** A finger's tap on the row showing the text (the swipe list opens a row by its touches). */
    private void touch(View list, String text) throws Exception {
        View row = rowOf(text);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        run(200);
    }

    /** The month grid's cell of that day carries the 未填写 mark. */
    private static boolean marked(KCalendarMonthly month, Date day) {
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                if (DAY.format(month.getDateFromIndex(i, j)).equals(DAY.format(day))) {
                    View cell = ((ViewGroup) month.getRowView(i).get(0)).getChildAt(j);
                    View mark = cell.findViewWithTag("mark");
                    return mark != null && mark.getVisibility() == View.VISIBLE;
                }
            }
        }
        return false;
    }
}
