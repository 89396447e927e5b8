package com.dallalix.kdmoa.activity.dailysale;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.run;
import static com.dallalix.kdmoa.AppDriver.tap;
import static com.dallalix.kdmoa.AppDriver.tapRow;
import static com.dallalix.kdmoa.AppDriver.text;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.bpm.BpmDeptSelecteActivity;
import com.dallalix.kdmoa.activity.common.MainHomeActivity;
import com.dallalix.kdmoa.activity.widget.UserSelectActivity;
import com.dallalix.kdmoa.bean.daily.sale.CostDetail;
import com.dallalix.kdmoa.widget.KCalendarMonthly;
import com.seldavel.ui.timerpicker2.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import oaserver.OaServer;

/** The sales reports: a day's report written and reopened (赵六), a leader's comment and the cost detail (王五). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SaleReportJobsTest {

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
    }

    /** Today's report with an opportunity activity (地铁监控二期, its customer 杭州市公安局, contact 吴警官), saved and reopened; the leaders' comments. */
    @Test
    public void writeSaveAndReopenToday() throws Exception {
        SaleTabActivity tabs = openTabs("zhaoliu");
        SaleCalendarActivity calendar = (SaleCalendarActivity) tabs.getLocalActivityManager().getActivity("tab0");
        KCalendarMonthly month = (KCalendarMonthly) calendar.findViewById(R.id.calendarwidget);
        String today = DAY.format(new Date());
        cell(month, today).performClick();
        DailyWriteMain main = follow(DailyWriteMain.class);
        waitUntil("the day's report", () -> main.findViewById(R.id.nativeView).getVisibility() == View.VISIBLE);

        tap(main, "＋ 新建活动");
        DailyWriteNewAction action = follow(DailyWriteNewAction.class);
        action.chooseActionType(action.findViewById(R.id.actionType));
        pickInPopup("商机");
        action.chooseActionTypeSub(action.findViewById(R.id.actionTypeSub));
        pickInPopup("技术演示");
        action.chooseBusiness(null);
        BusinessSelectActivity business = follow(BusinessSelectActivity.class);
        waitUntil("the opportunities", () -> AppDriver.viewWithText(business.findViewById(R.id.list), "地铁监控二期") != null);
        tapRow(business.findViewById(R.id.list), "地铁监控二期");
        back(action, business);
        assertEquals("南京地铁集团", text(action, R.id.custom));
        action.chooseCustom(null);
        AppDriver.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.btnsList), "杭州市公安局");
        assertEquals("杭州市公安局", text(action, R.id.custom));
        action.chooseContacts(null);
        ConnectorSelectActivity contacts = follow(ConnectorSelectActivity.class);
        View list = contacts.findViewById(R.id.list);
        waitUntil("the customer's contacts", () -> AppDriver.viewWithText(list, "吴警官") != null);
        assertNull(AppDriver.viewWithText(list, "周工"));
        tapRow(list, "吴警官");
        back(action, contacts);
        ((EditText) action.findViewById(R.id.work_content)).setText("演示监控平台");
        ((EditText) action.findViewById(R.id.work_target)).setText("确认技术方案");
        ((EditText) action.findViewById(R.id.workProgress)).setText("方案评审");
        tap(action, "保存");
        back(main, action);
        ((EditText) main.findViewById(R.id.plan)).setText("准备投标文件");
        tap(main, "保存");
        waitUntil("saved", () -> main.isFinishing());
        assertEquals("提交成功", AppDriver.toastText());

        JSONObject saved = server.getData().object("dailysale").getJSONArray("reports").getJSONObject(3);
        assertEquals(today, saved.getString("date"));
        JSONObject act = saved.getJSONArray("activitys").getJSONObject(0);
        assertEquals("O002", act.getString("busId"));
        assertEquals("C003", act.getString("customerId"));
        assertEquals("吴警官", act.getString("contactsName"));
        assertEquals(5, act.getIntValue("id"));

        cell(month, today).performClick();
        DailyWriteMain again = follow(DailyWriteMain.class);
        waitUntil("the saved report", () -> AppDriver.viewWithText(again.findViewById(R.id.contentsGroup), "演示监控平台") != null);
        assertEquals("准备投标文件", text(again, R.id.plan));
        assertNotNull(AppDriver.viewWithText(again.findViewById(R.id.contentsGroup), "地铁监控二期"));
        assertNotNull(AppDriver.viewWithText(again.findViewById(R.id.contentsGroup), "吴警官"));

        // the leaders' comments on 赵六's reports; a comment's line opens its day
        ((RadioButton) tabs.findViewById(R.id.radio_button1)).performClick();
        DailyApprovalListActivity comments = (DailyApprovalListActivity) tabs.getLocalActivityManager().getActivity("tab1");
        waitUntil("the comments page", () -> shadowOf(webView(comments)).getLastLoadDataWithBaseURL() != null);
        assertTrue(page(comments).contains("2024-05-06 王五（好）：跟进及时"));
        ((DailyApprovalListActivity) shadowOf(webView(comments)).getJavascriptInterface("wst")).showDailyReport("2024-05-06");
        assertEquals("2024-05-06", AppDriver.waitForStarted().getStringExtra("date"));
    }

    /** 王五 comments (中) on 赵六's report of 2024-05-07 from the fee detail; the comment shows when the detail is opened again. */
    @Test
    public void leaderCommentsOnReport() throws Exception {
        CostDetailActivity cost = openCostDetail();
        pickDepartment(cost);
        searchSince2024(cost);
        DailyWeeklyListActivity detail = openDetailOf(cost, "赵六");
        assertTrue(page(detail).contains("回访客户"));
        // the page's 批注 button of the 2024-05-07 report calls wst.submitDailyReportComment('2')
        ((DailyWeeklyListActivity) shadowOf(webView(detail)).getJavascriptInterface("wst")).submitDailyReportComment("2");
        DailyApprovalDetailActivity approve = follow(DailyApprovalDetailActivity.class);
        ((RadioButton) approve.findViewById(R.id.ok)).setChecked(true);
        ((EditText) approve.findViewById(R.id.note)).setText("请补充报价细节");
        tap(approve, "提交");
        waitUntil("saved", () -> approve.isFinishing());
        back(detail, approve);
        waitUntil("the comment on the page", () -> ("javascript:appendComment('王五', '中', '请补充报价细节')")
                .equals(shadowOf(webView(detail)).getLastLoadedUrl()));
        JSONObject comment = server.getData().object("dailysale").getJSONArray("comments").getJSONObject(1);
        assertEquals(2, comment.getIntValue("reportId"));
        assertEquals("wangwu", comment.getString("account"));
        assertEquals("中", comment.getString("level"));

        DailyWeeklyListActivity again = openDetailOf(cost, "赵六");
        assertTrue(page(again).contains("王五（中）：请补充报价细节"));
    }

    /** The fees of 信息技术部's sales staff (王五, 赵六) since 2024-01-01, then of 赵六 alone. */
    @Test
    public void costDetailByDepartmentAndPerson() throws Exception {
        CostDetailActivity cost = openCostDetail();
        pickDepartment(cost);
        searchSince2024(cost);
        assertEquals("2", text(cost, R.id.personCount));
        assertEquals("430.5", text(cost, R.id.costAll));
        ListView rows = (ListView) cost.findViewById(R.id.costDetailListView);
        assertEquals("王五", ((CostDetail) rows.getAdapter().getItem(0)).getName());
        assertEquals(350.5, ((CostDetail) rows.getAdapter().getItem(1)).getFeeAmount(), 0);

        tap(cost, "人员");
        cost.selectDept(null);
        UserSelectActivity pick = follow(UserSelectActivity.class);
        tapIn(pick, R.id.dept1ListView, "信息技术部");
        tapIn(pick, R.id.dept2ListView, "运维科");
        tapIn(pick, R.id.dept3ListView, "赵六");
        tap(pick, "确定");
        back(cost, pick);
        assertEquals("赵六", text(cost, R.id.deptView));
        tap(cost, "查询");
        waitUntil("赵六's fees", () -> "1".equals(text(cost, R.id.personCount)));
        assertEquals("350.5", text(cost, R.id.costAll));
    }

    /** 王五's 费用 tab, once the offline directory (the pickers' source) is in. */
    private CostDetailActivity openCostDetail() throws Exception {
        SaleTabActivity tabs = openTabs("wangwu");
        waitUntil("the offline directory", () -> count("t_users") == server.getData().list("users").size()
                && count("t_depts") == server.getData().object("depts").getJSONArray("list").size());
        ((RadioButton) tabs.findViewById(R.id.radio_button2)).performClick();
        return (CostDetailActivity) tabs.getLocalActivityManager().getActivity("tab2");
    }

    /** 信息技术部 (软件开发科 and 运维科) in the department picker. */
    private void pickDepartment(CostDetailActivity cost) throws Exception {
        cost.selectDept(null);
        BpmDeptSelecteActivity pick = follow(BpmDeptSelecteActivity.class);
        tapIn(pick, R.id.dept1ListView, "信息技术部");
        tap(pick, "确定");
        back(cost, pick);
        assertEquals("信息技术部", text(cost, R.id.deptView));
    }

    /** The range 2024-01-01 ~ today on the range wheels, then 查询. */
    private void searchSince2024(CostDetailActivity cost) throws Exception {
        cost.chooseTime(null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<WheelView> wheels = new ArrayList<WheelView>();
        collect(dialog, WheelView.class, wheels);
        WheelView year = wheels.get(0);
        year.setCurrentItem(year.getCurrentItem() - (Calendar.getInstance().get(Calendar.YEAR) - 2024));
        wheels.get(1).setCurrentItem(0);
        wheels.get(2).setCurrentItem(0);
        tapRow(dialog, "确定");
        String today = DAY.format(new Date()).replace('-', '/');
        assertEquals("2024/01/01~" + today, text(cost, R.id.time));
        tap(cost, "查询");
        waitUntil("the fees", () -> cost.findViewById(R.id.costDetailListViewTitle).getVisibility() == View.VISIBLE);
    }

    /** Taps the person's row: the fee detail page opens. */
    private static DailyWeeklyListActivity openDetailOf(CostDetailActivity cost, String name) throws Exception {
        AppDriver.tapRow(cost.findViewById(R.id.costDetailListView), name);
        DailyWeeklyListActivity detail = follow(DailyWeeklyListActivity.class);
        waitUntil("the detail page", () -> shadowOf(webView(detail)).getLastLoadDataWithBaseURL() != null);
        return detail;
    }

    private static WebView webView(Activity a) {
        return (WebView) a.findViewById(R.id.webView);
    }

    private static String page(Activity a) {
        return shadowOf(webView(a)).getLastLoadDataWithBaseURL().data;
    }

    private static <T> void collect(View v, Class<T> cls, List<T> out) {
        if (cls.isInstance(v)) {
            out.add(cls.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), cls, out);
            }
        }
    }

    /** Taps the row showing the text in the list, once it has laid out. */
    private static void tapIn(Activity a, int list, String text) throws Exception {
        run(100);
        tapRow(a.findViewById(list), text);
    }

    private static int count(String table) {
        java.io.File f = AppDriver.app().getDatabasePath("kd_db_295.db");
        if (!f.exists()) {
            return -1;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } catch (RuntimeException e) {
            return -1;
        } finally {
            db.close();
        }
    }

    private SaleTabActivity openTabs(String account) throws Exception {
        MainHomeActivity home = AppDriver.logInHome(account);
        AppDriver.tapTile(home, "日报");
        return follow(SaleTabActivity.class);
    }

    /** Taps the row showing the text in the open popup list. */
    private static void pickInPopup(String text) throws Exception {
        PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
        waitUntil(text, () -> AppDriver.viewWithText(popup.getContentView(), text) != null);
        tapRow(popup.getContentView(), text);
        run(2000);
    }

    /** The picker's answer reaches the screen that opened it. */
    private static void back(Activity opener, Activity picker) {
        assertTrue(picker.isFinishing());
        shadowOf(opener).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }


    /** The month grid's cell of the day. */
    private static View cell(KCalendarMonthly month, String day) {
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                if (DAY.format(month.getDateFromIndex(i, j)).equals(day)) {
                    return ((ViewGroup) month.getRowView(i).get(0)).getChildAt(j);
                }
            }
        }
        throw new AssertionError("no cell " + day);
    }
}
