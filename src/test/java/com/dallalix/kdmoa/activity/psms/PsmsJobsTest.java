package com.dallalix.kdmoa.activity.psms;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.listTexts;
import static com.dallalix.kdmoa.AppDriver.served;
import static com.dallalix.kdmoa.AppDriver.tapRow;
import static com.dallalix.kdmoa.AppDriver.waitForStarted;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.MainHomeActivity;
import com.dallalix.kdmoa.widget.KCalendarMonthly;
import com.seldavel.util.Util4Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oaserver.OaServer;

/** PSMS: the complaints (both tabs, search, a new one through the web view), the project notices, the PPM timesheets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PsmsJobsTest {

    private OaServer server;
    private MainHomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        home = AppDriver.logInHome("zhangsan");
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
    }

    /** 项目管理 lists the complaints zhangsan raised or handles, the open ones on the first tab; a search finds any of his (none of another's); a new one opens its form. */
    @Test
    public void complaintsListedSearchedAndNew() throws Exception {
        AppDriver.tapTile(home, "项目管理");
        PsmsMainActivity main = follow(PsmsMainActivity.class);
        ListView list = (ListView) main.findViewById(R.id.psmsList);
        waitUntil("the open complaints", () -> listTexts(list).equals(List.of("OA登录偶发超时", "报表导出中文乱码")));
        AppDriver.tapRow(main.findViewById(R.id.types), "所有申告");
        waitUntil("all complaints", () -> listTexts(list).equals(List.of("OA登录偶发超时", "报表导出中文乱码", "打印机驱动安装申请")));

        tapRow((View) list, "报表导出中文乱码");
        Intent detail = waitForStarted();
        assertEquals(server.getBaseUrl() + "web/psms/complaint.html?id=2", detail.getStringExtra("url"));
        String page = served(detail.getStringExtra("url"));
        assertTrue(page, page.contains("报表导出中文乱码") && page.contains("<td>张三</td>") && !page.contains("OA登录偶发超时"));

        ((EditText) main.findViewById(R.id.keywords)).setText("打印机");
        main.query(null);
        PsmsQueryActivity query = follow(PsmsQueryActivity.class);
        ListView found = (ListView) query.findViewById(R.id.psmsList);
        waitUntil("the match, closed too", () -> listTexts(found).equals(List.of("打印机驱动安装申请")));

        ((EditText) query.findViewById(R.id.keywords)).setText("投影仪");
        query.query(null);
        waitUntil("no match", () -> query.findViewById(R.id.noResult).getVisibility() == View.VISIBLE);
        assertEquals(List.of(), listTexts(found));

        main.tv_addclick(null);
        waitUntil("the complaint types", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btnsList) != null);
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.btnsList), "需求变更");
        Intent form = waitForStarted();
        assertEquals("新建需求变更", form.getStringExtra("title"));
        assertEquals(server.getBaseUrl() + "web/psms/complaint.html?type=change", form.getStringExtra("url"));
    }
    /** 项目开放 lists the project notices; a row opens its page; a search lists the matching one. */
    @Test
    public void projectNoticesListedAndSearched() throws Exception {
        AppDriver.tapTile(home, "项目开放");
        PsmsProjectActivity projects = follow(PsmsProjectActivity.class);
        ListView list = (ListView) projects.findViewById(R.id.psmsList);
        waitUntil("the notices", () -> listTexts(list).equals(List.of("移动办公平台二期立项公示", "数据中心机房改造项目中标公示",
                "ERP系统升级项目验收公示")));
        tapRow((View) list, "ERP系统升级项目验收公示");
        String url = waitForStarted().getStringExtra("url");
        assertEquals(server.getBaseUrl() + "web/psms/project.html?id=3", url);
        assertTrue(served(url).contains("ERP系统升级项目验收公示"));

        ((EditText) projects.findViewById(R.id.keywords)).setText("机房");
        projects.query(null);
        PsmsQueryActivity query = follow(PsmsQueryActivity.class);
        ListView found = (ListView) query.findViewById(R.id.psmsList);
        waitUntil("the match", () -> listTexts(found).equals(List.of("数据中心机房改造项目中标公示")));
    }

    /** 工时填报 marks each day of the month up to today by its timesheet's status; a day opens its timesheet. */
    @Test
    public void timesheetsOfTheMonthShown() throws Exception {
        AppDriver.tapTile(home, "工时填报");
        PpmCalendarActivity ppm = follow(PpmCalendarActivity.class);
        KCalendarMonthly month = (KCalendarMonthly) ppm.findViewById(R.id.calendarwidget);
        int todayRow = month.getTodayRow();
        int todayCol = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        waitUntil("the marks", () -> markColor(month, todayRow, todayCol) != 0);

        Map<String, String> stored = new HashMap<String, String>();
        for (Object o : server.getData().object("psms").getJSONArray("timesheets")) {
            JSONObject t = (JSONObject) o;
            if ("zhangsan".equals(t.getString("account"))) {
                stored.put(t.getString("timeSheetDate"), t.getString("status"));
            }
        }
        Map<String, Integer> colors = Map.of("未提交", 0xffbbbbbb, "待审批", ppm.getColor(R.color.yellow_calendar_work),
                "已批准", ppm.getColor(R.color.green_calendar_work), "被退回", ppm.getColor(R.color.red_calendar_work));
        String today = Util4Date.getToday();
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                String date = Util4Date.toDateFormat(month.getDateFromIndex(row, col));
                String status = stored.containsKey(date) ? stored.get(date) : col < 5 ? "未提交" : null;
                int expected = date.compareTo(today) > 0 || status == null ? 0 : colors.get(status);
                assertEquals(date + " " + status, expected, markColor(month, row, col));
            }
        }
        assertEquals("待审批", stored.get(today));

        cell(month, todayRow, todayCol).performClick();
        String url = waitForStarted().getStringExtra("url");
        assertEquals(server.getBaseUrl() + "web/ppm/timesheet.html?date=" + today, url);
        assertTrue(served(url).contains("<th>张三</th><td>待审批</td>"));
    }

    private static ViewGroup cell(KCalendarMonthly month, int row, int col) {
        return (ViewGroup) ((ViewGroup) month.getRowView(row).get(0)).getChildAt(col);
    }

    /** The colour of a day's shown mark (drawn the way the screen draws it), else 0. */
    private static int markColor(KCalendarMonthly month, int row, int col) {
        View mark = cell(month, row, col).findViewWithTag("mark");
        if (mark == null || mark.getVisibility() != View.VISIBLE) {
            return 0;
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        mark.draw(canvas);
        return ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnCircle(0).paint.getColor();
    }
}
