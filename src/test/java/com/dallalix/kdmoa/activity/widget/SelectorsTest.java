package com.dallalix.kdmoa.activity.widget;

import static com.dallalix.kdmoa.AppDriver.app;
import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.run;
import static com.dallalix.kdmoa.AppDriver.start;
import static com.dallalix.kdmoa.AppDriver.tap;
import static com.dallalix.kdmoa.AppDriver.tapRow;
import static com.dallalix.kdmoa.AppDriver.waitForStarted;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.MainHomeActivity;
import com.dallalix.kdmoa.activity.common.WebViewActivity;
import com.dallalix.kdmoa.webview.KJavaScriptInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import oaserver.OaServer;

/**
 * The pickers a web page opens through the JS bridge (wst.openUserDialog / openDeptDialog / openAreaDialog),
 * reading the offline directory; each choice goes back to the page's callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SelectorsTest {

    private OaServer server;
    private WebViewActivity page;
    private KJavaScriptInterface wst;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        MainHomeActivity home = AppDriver.logInHome("zhangsan");
        waitUntil("the offline directory", () -> count("t_users") == server.getData().list("users").size()
                && count("t_depts") == server.getData().object("depts").getJSONArray("list").size());
        AppDriver.tapTile(home, "MES");
        page = follow(WebViewActivity.class);
        wst = (KJavaScriptInterface) shadowOf(webView()).getJavascriptInterface("wst");
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
    }

    /** 王五 from the department columns and 赵六 by pinyin; then 赵六 again from the recent users. */
    @Test
    public void pickUsers() throws Exception {
        wst.openUserDialog("{\"parmIn\":{\"isMultiple\":1},\"parmOut\":{}}");
        Intent open = waitForStarted();
        UserSelectActivity pick = start(open);
        tapIn(pick, R.id.dept1ListView, "信息技术部");
        tapIn(pick, R.id.dept2ListView, "软件开发科");
        tapIn(pick, R.id.dept3ListView, "王五");
        tap(pick, "查询");
        ((EditText) pick.findViewById(R.id.keywords)).setText("zl");
        run(100);
        ListView found = (ListView) pick.findViewById(R.id.ats_list);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("Z", ((TextView) pick.findViewById(R.id.totallable)).getText().toString());
        View row = AppDriver.viewWithText(found, "赵六（运维科）");
        found.performItemClick((View) row.getParent(), 0, 0);
        assertEquals("王五,赵六", ((TextView) pick.findViewById(R.id.selectedUsers)).getText().toString());
        tap(pick, "确定");
        assertCallback(open, pick, "王五,赵六", "K0003,K0004");

        wst.openUserDialog("{\"parmIn\":{},\"parmOut\":{}}");
        open = waitForStarted();
        pick = start(open);
        tap(pick, "常用");
        tapIn(pick, R.id.commonListView, "赵六");
        assertCallback(open, pick, "赵六", "K0004");
    }

    /** 运维科, two levels down (科达科技 → 信息技术部 → 运维科). */
    @Test
    public void pickDepartment() throws Exception {
        wst.openDeptDialog("{\"parmIn\":{},\"parmOut\":{}}");
        Intent open = waitForStarted();
        DeptSelectActivity pick = start(open);
        ViewGroup levels = (ViewGroup) pick.findViewById(R.id.deptsFrame);
        run(100);
        View it = (View) AppDriver.viewWithText(levels.getChildAt(0), "信息技术部").getParent();
        it.findViewById(R.id.showChildDept).performClick();
        run(100);
        assertEquals(2, ((ListView) levels.getChildAt(1)).getAdapter().getCount());
        tapRow(levels.getChildAt(1), "运维科");
        assertCallback(open, pick, "运维科", "PK010202");
    }

    /** 江苏省 → 苏州市 → 吴中区 (a discarded district is not offered). */
    @Test
    public void pickArea() throws Exception {
        wst.openAreaDialog("{\"parmIn\":{},\"parmOut\":{}}");
        Intent open = waitForStarted();
        AreaSelectActivity pick = start(open);
        ViewGroup levels = (ViewGroup) pick.findViewById(R.id.areaFrame);
        run(100);
        tapRow(levels.getChildAt(0), "江苏省");
        run(100);
        tapRow(levels.getChildAt(1), "苏州市");
        run(100);
        assertEquals(2, ((ListView) levels.getChildAt(2)).getAdapter().getCount());
        tapRow(levels.getChildAt(2), "吴中区");
        assertCallback(open, pick, "江苏省,苏州市,吴中区", "320000,320500,320506");

        // asked again for a province alone, with that answer as the default
        wst.openAreaDialog("{\"parmIn\":{\"level\":1,\"defaultVal\":\"320000,320500,320506\"},\"parmOut\":{}}");
        AreaSelectActivity again = start(waitForStarted());
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.areaFrame)).getChildCount());
    }

    /** Taps the row showing text in the list, once the list has laid out. */
    private static void tapIn(Activity a, int list, String text) throws Exception {
        run(100);
        tapRow(a.findViewById(list), text);
    }

    /** The picker answered 1 and closed; its answer reached the page's callback. */
    private void assertCallback(Intent open, Activity pick, String names, String codes) throws Exception {
        assertTrue(pick.isFinishing());
        assertEquals(1, shadowOf(pick).getResultCode());
        shadowOf(page).receiveResult(open, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        String expected = "javascript:KmoaApi.callback('{\"dataCallback\":{\"code\":\"" + codes + "\",\"name\":\"" + names + "\"}}')";
        waitUntil("the page's callback", () -> expected.equals(shadowOf(webView()).getLastLoadedUrl()));
    }

    private WebView webView() {
        return (WebView) page.findViewById(R.id.webView);
    }

    private static int count(String table) {
        if (!app().getDatabasePath("kd_db_295.db").exists()) {
            return 0;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("kd_db_295.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT count(*) FROM " + table, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            db.close();
        }
    }
}
