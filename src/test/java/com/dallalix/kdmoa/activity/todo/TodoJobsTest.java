package com.dallalix.kdmoa.activity.todo;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.homeOf;
import static com.dallalix.kdmoa.AppDriver.logInTabs;
import static com.dallalix.kdmoa.AppDriver.openTodoTab;
import static com.dallalix.kdmoa.AppDriver.tapRow;
import static com.dallalix.kdmoa.AppDriver.viewWithText;
import static com.dallalix.kdmoa.AppDriver.waitForStarted;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.activity.bpm.BpmApprovalDetailActivity;
import com.dallalix.kdmoa.activity.common.MainHomeTabActivity;
import com.dallalix.kdmoa.activity.common.WebViewActivity;
import com.dallalix.kdmoa.activity.ehr.EhrApprovalDetailActivity;
import com.dallalix.kdmoa.bean.bpm.MobileProcessTask;
import com.dallalix.kdmoa.bean.ehr.EhrApprovalVO;
import com.dallalix.kdmoa.bean.todo.TodoVONew;
import com.dallalix.kdmoa.common.KCacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import oaserver.OaServer;

/** The to-do jobs through the real screens and the OA server stand-in: the to-do tab, its routes, the search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TodoJobsTest {

    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // the user allows what the to-do list asks for (voice input, camera)
        shadowOf(AppDriver.app()).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.CAMERA");
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
        System.clearProperty("kdmoa.iflytek.text");
    }

    /** The to-do tab lists the server's open to-dos with the badge count; a pull shows the server's change. */
    @Test
    public void todoTabListsServerTasksWithBadge() throws Exception {
        MainHomeTabActivity tabs = logInTabs("zhangsan");
        List<JSONObject> open = openTodos("zhangsan");
        TodoListActivity todo = openTodoTab(tabs, open.size());
        AppDriver.run(200);
        for (JSONObject t : open) {
            assertNotNull(t.getString("leftUpContent"), viewWithText(todo.getWindow().getDecorView(), t.getString("leftUpContent")));
        }
        TextView badge = (TextView) tabs.findViewById(R.id.todoNums);
        assertEquals(String.valueOf(open.size()), badge.getText().toString());

        // the server closes one; a pull shows the shorter list, badge and per-account cache follow
        open.get(open.size() - 1).put("status", "done");
        todo.onRefresh();
        waitUntil("the shorter list", () -> badge.getText().toString().equals(String.valueOf(open.size() - 1)));
        AppDriver.run(200);
        assertNull(viewWithText(todo.getWindow().getDecorView(), open.get(open.size() - 1).getString("leftUpContent")));
        assertTrue(KCacheManager.getCacheDir().endsWith("/zhangsan"));
        assertEquals(open.size() - 1, KCacheManager.getCache(TodoVONew.class).size());

        // the home screen's to-do bar opens the same list
        tapRow(homeOf(tabs), "待办事项");
        AppDriver.waitForTodos(follow(TodoListActivity.class), open.size() - 1);
    }

    /** Each to-do opens the screen its type routes to: EHR approval, BPM detail, attendance page, web page. */
    @Test
    public void todoItemsOpenTheirScreens() throws Exception {
        TodoListActivity todo = openTodoTab(logInTabs("zhangsan"), openTodos("zhangsan").size());

        tapRow(todo, "李四的请假申请");
        assertStarted(EhrApprovalDetailActivity.class);
        EhrApprovalVO ehr = (EhrApprovalVO) app().getTmpTransport();
        assertEquals("LA20240521001", ehr.getApplyPk());
        assertEquals("驳回", ehr.getApproveBtn().get(1).getBtnname());

        tapRow(todo, "办公用品采购申请");
        assertStarted(BpmApprovalDetailActivity.class);
        assertEquals("PT20240520008", ((MobileProcessTask) app().getTmpTransport()).getId());

        tapRow(todo, "考勤异常确认");
        Intent att = assertStarted(WebViewActivity.class);
        assertEquals(server.getBaseUrl() + "web/ehr/attendance/confirm.html", att.getStringExtra("url"));
        assertEquals("/ehr/attendance", att.getStringExtra("isEhr"));

        tapRow(todo, "邮箱容量扩容申请");
        assertEquals(server.getBaseUrl() + "web/todo/it.html", assertStarted(WebViewActivity.class).getStringExtra("url"));
    }

    /** The search narrows the list by text, by business type and by voice; no match shows none. */
    @Test
    public void searchNarrowsTheList() throws Exception {
        TodoListActivity todo = openTodoTab(logInTabs("zhangsan"), openTodos("zhangsan").size());
        assertTrue(todo.findViewById(R.id.show_search_center).performClick());
        TodoSearchListActivity search = follow(TodoSearchListActivity.class);
        EditText input = (EditText) search.findViewById(R.id.input_searchview);
        ListView list = (ListView) search.findViewById(R.id.approval_list);
        AppDriver.run(500);

        input.setText("采购");
        assertEquals(List.of("办公用品采购申请"), shown(search, list));

        input.setText("没有这个待办");
        assertEquals(List.of(), shown(search, list));
        assertEquals(View.GONE, search.findViewById(R.id.todo_list).getVisibility());
        assertEquals("未搜索到指定内容", ((TextView) search.findViewById(R.id.result_content)).getText().toString());

        search.cleanInput(null);
        tapRow(search, "IT服务");
        assertEquals(List.of("邮箱容量扩容申请"), shown(search, list));

        search.cleanInput(null);
        System.setProperty("kdmoa.iflytek.text", "考勤");
        assertTrue(search.findViewById(R.id.speak).performClick());
        assertEquals(List.of("考勤异常确认"), shown(search, list));
        assertEquals("考勤", input.getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    private static KDApplication app() {
        return (KDApplication) AppDriver.app();
    }

    private List<JSONObject> openTodos(String account) {
        List<JSONObject> open = new ArrayList<JSONObject>();
        for (Object o : server.getData().list("todos")) {
            JSONObject t = (JSONObject) o;
            if (account.equals(t.getString("account")) && "open".equals(t.getString("status"))) {
                open.add(t);
            }
        }
        return open;
    }

    private static Intent assertStarted(Class<?> cls) throws Exception {
        Intent next = waitForStarted();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Titles of the to-dos the search list shows (after the screen has filtered). */
    private static List<String> shown(TodoSearchListActivity search, ListView list) throws Exception {
        AppDriver.run(300);
        List<String> titles = new ArrayList<String>();
        if (search.findViewById(R.id.todo_list).getVisibility() == View.VISIBLE) {
            for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
                titles.add(((TodoVONew) list.getAdapter().getItem(i)).getLeftUpContent());
            }
        }
        return titles;
    }
}
