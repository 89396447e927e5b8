package com.dallalix.kdmoa.activity.bpm;

import static com.dallalix.kdmoa.AppDriver.toastText;
import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.homeOf;
import static com.dallalix.kdmoa.AppDriver.logIn;
import static com.dallalix.kdmoa.AppDriver.logInTabs;
import static com.dallalix.kdmoa.AppDriver.openTodoTab;
import static com.dallalix.kdmoa.AppDriver.returnResult;
import static com.dallalix.kdmoa.AppDriver.run;
import static com.dallalix.kdmoa.AppDriver.tap;
import static com.dallalix.kdmoa.AppDriver.tapRow;
import static com.dallalix.kdmoa.AppDriver.tilesOf;
import static com.dallalix.kdmoa.AppDriver.viewWithText;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.LoginActivity;
import com.dallalix.kdmoa.activity.common.MainHomeTabActivity;
import com.dallalix.kdmoa.activity.common.SelfInfoActivity;
import com.dallalix.kdmoa.activity.dailysale.CostDetailActivity;
import com.dallalix.kdmoa.activity.todo.ApprovalHistoryActivity;
import com.dallalix.kdmoa.activity.todo.TodoListActivity;
import com.dallalix.kdmoa.activity.widget.UserSelectActivity;
import com.dallalix.kdmoa.widget.KWebView;
import com.dallalix.kdmoa.widget.chart.LineBarChartView;
import com.dallalix.kdmoa.widget.chart.LineChartView;
import com.seldavel.ui.timerpicker2.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import oaserver.OaServer;

/**
 * The BPM jobs through the real screens and the OA server stand-in. The detail page's own script cannot run
 * here: where the page would answer beforeClick or pick a user, the test calls the screen's bridge methods
 * (startFunction, openSelectUser) with what the page sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BpmJobsTest {

    private static final String PURCHASE = "办公用品采购申请";
    private static final String LAPTOP = "笔记本电脑领用申请";

    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // the user allows what the to-do list and the detail ask for (voice input, camera)
        shadowOf(AppDriver.app()).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.CAMERA");
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
        System.clearProperty("kdmoa.iflytek.text");
    }

    /** zhangsan fills the form's user field and approves: the task leaves his list, reaches wangwu, whose history shows it. */
    @Test
    public void approveMovesTaskOnAndHistoryShowsIt() throws Exception {
        MainHomeTabActivity tabs = logInTabs("zhangsan");
        TodoListActivity todo = openTodoTab(tabs, openTodos("zhangsan"));
        BpmApprovalDetailActivity detail = openTask(todo, LAPTOP);
        assertTrue(formShown(detail).contains("笔记本电脑 1 台"));

        detail.openSelectUser("f4", "0");
        pickUser(detail, "软件开发科", "王五");
        waitUntil("the page told of the user", () -> lastUrl(detail).startsWith("javascript:getUser_callback('f4',"));
        assertTrue(lastUrl(detail), lastUrl(detail).contains("\\\"pk\\\":\\\"U0003\\\""));

        int before = openTodos("zhangsan");
        tap(detail, "同意");
        answerBeforeClick(detail, "1", "{\"资产管理员\":\"王五\"}");
        waitUntil("the detail to close", detail::isFinishing);
        assertEquals(detail.getString(R.string.send_success), toastText());
        returnResult(todo, detail);
        run(100);
        assertEquals(String.valueOf(before - 1), ((TextView) tabs.findViewById(R.id.todoNums)).getText().toString());
        assertEquals(List.of("wangwu"), task(LAPTOP).getJSONArray("holders"));

        TodoListActivity wangwu = openTodoTab(switchUser(tabs, "wangwu"), openTodos("wangwu"));
        BpmApprovalDetailActivity his = openTask(wangwu, LAPTOP);
        assertTrue(formShown(his).contains("<td id=\"f4\" onclick=\"wst.openSelectUser('f4','0')\">王五</td>"));
        tap(his, "审批记录");
        ApprovalHistoryActivity history = follow(ApprovalHistoryActivity.class);
        KWebView web = (KWebView) history.findViewById(R.id.webView);
        waitUntil("the history", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.matches("(?s).*<td>张三</td><td>同意</td><td></td>.*"));
    }

    /** A rejection without an opinion is refused before it reaches the server; with one (spoken), the task ends rejected. */
    @Test
    public void rejectNeedsAnOpinion() throws Exception {
        BpmApprovalDetailActivity detail = openTask(openTodoTab(logInTabs("zhangsan"), openTodos("zhangsan")), PURCHASE);
        tap(detail, "驳回");
        answerBeforeClick(detail, "2", "{}");
        assertEquals("审批意见不能为空", toastText());
        run(300);
        assertFalse(detail.isFinishing());
        assertEquals(1, task(PURCHASE).getJSONArray("history").size());

        System.setProperty("kdmoa.iflytek.text", "预算已超");
        assertTrue(detail.findViewById(R.id.speak).performClick());
        waitUntil("the spoken opinion", () -> "预算已超".equals(((EditText) detail.findViewById(R.id.say)).getText().toString()));
        tap(detail, "驳回");
        answerBeforeClick(detail, "2", "{}");
        waitUntil("the detail to close", detail::isFinishing);
        assertEquals("rejected", task(PURCHASE).getString("status"));
        assertEquals("预算已超", last(task(PURCHASE)).getString("opinion"));
    }

    /** Communicate, retroactive, add approver and assign each reach the server and change the task. */
    @Test
    public void taskActionsChangeTheTask() throws Exception {
        TodoListActivity todo = openTodoTab(logInTabs("zhangsan"), openTodos("zhangsan"));
        BpmApprovalDetailActivity detail = openTask(todo, PURCHASE);

        act(detail, "沟通", "16", BpmTaskCommunicateActivity.class, "运维科", "赵六", "请确认报价");
        assertEquals(List.of("zhaoliu"), task(PURCHASE).getJSONArray("communicators"));
        assertEquals("沟通给赵六", last(task(PURCHASE)).getString("action"));
        assertEquals(1, openTodos("zhaoliu"));

        act(detail, "补签", "7", BpmTaskRetroactiveActivity.class, "软件开发科", "王五", null);
        assertEquals(List.of("zhangsan", "wangwu"), task(PURCHASE).getJSONArray("holders"));
        assertFalse(detail.isFinishing());

        act(detail, "加签", "17", BpmTaskAddApprovalActivity.class, "运维科", "赵六", "请赵六先审");
        assertTrue(detail.isFinishing());
        assertEquals(List.of("wangwu", "zhaoliu"), task(PURCHASE).getJSONArray("holders"));
        assertEquals(List.of("zhangsan", "lisi"), task(PURCHASE).getJSONArray("next"));
        assertEquals("请赵六先审", last(task(PURCHASE)).getString("opinion"));

        returnResult(todo, detail);
        detail = openTask(todo, LAPTOP);
        act(detail, "转交", "6", BpmTaskAssignActivity.class, "软件开发科", "王五", "出差期间请王五处理");
        assertTrue(detail.isFinishing());
        assertEquals(List.of("wangwu"), task(LAPTOP).getJSONArray("holders"));
        assertEquals("转交给王五", last(task(LAPTOP)).getString("action"));
        assertEquals(0, openTodos("zhangsan", LAPTOP));
    }

    /** The personal chart sums the applicant's expenses per chosen month; a CRM activity chart sums by month. */
    @Test
    public void chartsDrawFromServerData() throws Exception {
        BpmApprovalDetailActivity detail = openTask(openTodoTab(logInTabs("zhangsan"), openTodos("zhangsan")), PURCHASE);
        tap(detail, "图表");
        ChartActivity chart = follow(ChartActivity.class);
        ViewGroup drawn = (ViewGroup) chart.findViewById(R.id.chart);

        pickMonth(chart, R.id.beginTime, 2024, 1);
        pickMonth(chart, R.id.endTime, 2024, 4);
        tap(chart, "查询");
        waitUntil("the personal chart", () -> drawn.getChildCount() > 0);
        LineChartView personal = (LineChartView) drawn.getChildAt(0);
        assertEquals(List.of("2024-01", "2024-02", "2024-03", "2024-04"), List.of(personal.getXs()));
        assertEquals("[1200.0, 650.0, 980.0, 1500.0]", Arrays.toString(personal.getChartValues().get(0).getValues()));

        tap(chart, "CRM活动");
        waitUntil("the activity chart", () -> drawn.getChildCount() > 0 && drawn.getChildAt(0) instanceof LineBarChartView);
        assertEquals("春季新品推介会", ((TextView) chart.findViewById(R.id.personalCondition)).getText().toString());
        LineBarChartView other = (LineBarChartView) drawn.getChildAt(0);
        assertEquals(List.of("2024-01", "2024-03"), List.of(other.getXs()));
        assertEquals("[2000.0, 3280.0]", Arrays.toString(other.getCharttBean().getValuesBar()));
        assertEquals("[1200.0, 980.0]", Arrays.toString(other.getCharttBean().getValuesLine()));
    }

    /** The department picker of the cost detail lists the synced top departments and returns a second-level one. */
    @Test
    public void deptPickerReturnsTwoLevelChoice() throws Exception {
        logInTabs("zhangsan");
        CostDetailActivity cost = AppDriver.start(CostDetailActivity.class);
        assertTrue(((View) cost.findViewById(R.id.deptView).getParent()).performClick()); // 点击选择部门
        BpmDeptSelecteActivity picker = follow(BpmDeptSelecteActivity.class);
        ListView top = (ListView) picker.findViewById(R.id.dept1ListView);
        assertEquals(3, top.getAdapter().getCount());
        tapRow(picker, "信息技术部");
        tapRow(picker, "运维科");
        assertEquals(1, shadowOf(picker).getResultCode());
        returnResult(cost, picker);
        assertEquals("运维科", ((TextView) cost.findViewById(R.id.deptView)).getText().toString());
        assertTrue(shadowOf(picker).getResultIntent().getStringExtra("data").contains("\"code\":\"010202\""));
    }

    /** Opens the month picker of the field, turns its wheels to the year and month and confirms. */
    private static void pickMonth(ChartActivity chart, int field, int year, int month) {
        assertTrue(chart.findViewById(field).performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<WheelView> wheels = new ArrayList<WheelView>();
        collect(dialog.getWindow().getDecorView(), WheelView.class, wheels);
        wheels.get(0).setCurrentItem(year - (Calendar.getInstance().get(Calendar.YEAR) - 10));
        wheels.get(1).setCurrentItem(month - 1);
        assertTrue(dialog.findViewById(R.id.firstButton).performClick()); // 确定
        assertEquals(String.format("%d-%02d", year, month), ((TextView) chart.findViewById(field)).getText().toString());
    }

    private static <T extends View> void collect(View root, Class<T> cls, List<T> out) {
        if (cls.isInstance(root)) {
            out.add(cls.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), cls, out);
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Taps the to-do and returns the BPM detail once its buttons are in. */
    private static BpmApprovalDetailActivity openTask(TodoListActivity todo, String title) throws Exception {
        tapRow(todo, title);
        BpmApprovalDetailActivity detail = follow(BpmApprovalDetailActivity.class);
        ViewGroup buttons = (ViewGroup) detail.findViewById(R.id.normalBtns);
        waitUntil("the task's buttons", () -> buttons.getChildCount() > 0);
        return detail;
    }

    private static String formShown(BpmApprovalDetailActivity detail) {
        return shadowOf((KWebView) detail.findViewById(R.id.appview)).getLastLoadDataWithBaseURL().data;
    }

    private static String lastUrl(BpmApprovalDetailActivity detail) {
        String url = shadowOf((KWebView) detail.findViewById(R.id.appview)).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    /** The page's beforeClick(type) answers through wst.startFunction with the form's values. */
    private static void answerBeforeClick(BpmApprovalDetailActivity detail, String type, String bounds) throws Exception {
        waitUntil("beforeClick", () -> lastUrl(detail).equals("javascript:beforeClick('" + type + "')"));
        detail.startFunction(bounds);
        run(100);
    }

    /** An action from the 更多 list: its screen, a user picked in the department's list, an optional note, submit. */
    private static void act(BpmApprovalDetailActivity detail, String button, String type,
            Class<? extends BmpTaskBtnHandleBase> screen, String dept, String user, String note) throws Exception {
        tap(detail, "更多");
        Dialog more = ShadowDialog.getLatestDialog();
        ListView list = (ListView) more.findViewById(R.id.btnsList);
        run(100);
        clickItem(list, button);
        answerBeforeClick(detail, type, "{}");
        BmpTaskBtnHandleBase handle = follow(screen);
        tap(handle, "选择");
        pickUser(handle, dept, user);
        assertEquals(user, ((TextView) handle.findViewById(R.id.usersView)).getText().toString());
        if (note != null) {
            ((TextView) handle.findViewById(R.id.content)).setText(note);
        }
        tap(handle, "提交");
        ShadowToast.reset();
        returnResult(detail, handle);
        waitUntil("the server's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals(detail.getString(R.string.send_success), toastText());
    }

    /** In the user picker: 信息技术部, the department, the user, 确定; the result goes back to the caller. */
    private static void pickUser(Activity caller, String dept, String user) throws Exception {
        UserSelectActivity picker = follow(UserSelectActivity.class);
        for (String text : new String[] {"信息技术部", dept, user}) {
            waitUntil(text, () -> viewWithText(picker.getWindow().getDecorView(), text) != null);
            tapRow(picker, text);
        }
        tap(picker, "确定");
        returnResult(caller, picker);
    }

    private static void clickItem(ListView list, String text) {
        View row = viewWithText(list, text);
        assertNotNull(text, row);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        assertTrue(list.performItemClick(row, list.getPositionForView(row), 0));
    }

    private static MainHomeTabActivity switchUser(MainHomeTabActivity tabs, String account) throws Exception {
        tabs.findViewById(R.id.radio_button3).performClick();
        tap((SelfInfoActivity) tabs.getLocalActivityManager().getActivity("tab3"), "退出登录");
        logIn(follow(LoginActivity.class), account, "123456");
        MainHomeTabActivity next = follow(MainHomeTabActivity.class);
        tilesOf(homeOf(next));
        return next;
    }


    private JSONObject task(String subject) {
        for (Object o : server.getData().list("bpm_tasks")) {
            if (subject.equals(((JSONObject) o).getString("subject"))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError("no task " + subject);
    }

    private static JSONObject last(JSONObject task) {
        JSONArray history = task.getJSONArray("history");
        return history.getJSONObject(history.size() - 1);
    }

    private int openTodos(String account) {
        return openTodos(account, null);
    }

    private int openTodos(String account, String subject) {
        int n = 0;
        for (Object o : server.getData().list("todos")) {
            JSONObject t = (JSONObject) o;
            if (account.equals(t.getString("account")) && "open".equals(t.getString("status"))
                    && (subject == null || subject.equals(t.getString("leftUpContent")))) {
                n++;
            }
        }
        return n;
    }
}
