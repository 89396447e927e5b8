package com.dallalix.kdmoa.activity.ehr;

import static com.dallalix.kdmoa.AppDriver.rowWithText;
import static com.dallalix.kdmoa.AppDriver.tapRow;
import static com.dallalix.kdmoa.AppDriver.waitForStarted;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.todo.TodoListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import oaserver.OaServer;

/** The approver opens 李四's leave from his to-do list, agrees with an opinion, and it leaves the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EhrApprovalTest {

    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void approverAgreesFromTheTodoList() throws Exception {
        TodoListActivity todos = AppDriver.logInTodos("zhangsan");
        ListView todoList = (ListView) todos.findViewById(R.id.approval_list);
        tapRow(todoList, "李四的请假申请");
        Intent detailIntent = waitForStarted();
        final EhrApprovalDetailActivity detail = AppDriver.start(detailIntent);
        waitUntil("the detail", () -> AppDriver.viewWithText(detail.getWindow().getDecorView(), "同意") != null);
        String html = shadowOf((WebView) detail.findViewById(R.id.appview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("李四") && html.contains("回老家探亲"));

        AppDriver.tap(detail, "同意");
        assertEquals("审批意见不能为空", AppDriver.toastText());
        ((EditText) detail.findViewById(R.id.say)).setText("同意，注意交接工作");
        AppDriver.tap(detail, "同意");
        waitUntil("the approval sent", detail::isFinishing);
        shadowOf(todos).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
        assertNull(rowWithText(todoList, "李四的请假申请"));

        JSONObject app = server.getData().object("ehr").getJSONArray("applications").getJSONObject(1);
        assertEquals("LA20240521001", app.getString("applicationPK"));
        assertEquals(1, app.getIntValue("approvalStatus"));
        JSONObject step = app.getJSONArray("history").getJSONObject(0);
        assertEquals("张三 同意 同意，注意交接工作", step.getString("name") + " " + step.getString("result") + " " + step.getString("opinion"));
        for (JSONObject todo : server.getData().list("todos").toJavaList(JSONObject.class)) {
            assertFalse("LA20240521001".equals(todo.getString("refId")) && "open".equals(todo.getString("status")));
        }
    }
}
