package com.dallalix.kdmoa.activity.ehr;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.rowWithText;
import static com.dallalix.kdmoa.AppDriver.rowsOf;
import static com.dallalix.kdmoa.AppDriver.tapAdapterRow;
import static com.dallalix.kdmoa.AppDriver.waitForStarted;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.todo.TodoListActivity;
import com.seldavel.ui.timerpicker2.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import oaserver.OaServer;

/**
 * EHR jobs opened from the to-do list: approving an application (zhangsan, approver of 李四), rating
 * a person and confirming a department (王五, the manager).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EhrTodoJobsTest {

    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
    }

    /** zhangsan opens 李四's leave from his to-do list, agrees with an opinion, and it leaves the list. */
    @Test
    public void approverAgreesFromTheTodoList() throws Exception {
        TodoListActivity todos = AppDriver.logInTodos("zhangsan");
        ListView todoList = (ListView) todos.findViewById(R.id.approval_list);
        tapAdapterRow(todoList, "李四的请假申请");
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
        assertEquals("done", todo("LA20240521001").getString("status"));
    }

    /** Opened from a push link (title, pk and type only), the leave is shown, without approval buttons. */
    @Test
    public void approvalOpenedFromAPushShowsTheLeave() throws Exception {
        AppDriver.logInHome("zhangsan");
        EhrApprovalDetailActivity detail = AppDriver.start(new Intent(AppDriver.app(), EhrApprovalDetailActivity.class)
                .putExtra("action_flag", "ACTION_FLAG_PUSH").putExtra("title", "李四的请假申请")
                .putExtra("pk", "LA20240521001").putExtra("type", "B6"));
        WebView page = (WebView) detail.findViewById(R.id.appview);
        waitUntil("the detail", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("回老家探亲"));
        assertEquals(View.GONE, detail.findViewById(R.id.btns).getVisibility());
    }

    /** 王五 rates 张三 A in his scheme and submits it; the scheme and then the to-do are done. */
    @Test
    public void managerRatesAPersonAndSubmits() throws Exception {
        TodoListActivity todos = AppDriver.logInTodos("wangwu");
        ListView todoList = (ListView) todos.findViewById(R.id.approval_list);
        tapAdapterRow(todoList, "2024年上半年个人绩效评定");
        Intent schemesIntent = waitForStarted();
        AssessmentSchemeListActivity schemes = AppDriver.start(schemesIntent);
        ListView schemeList = (ListView) schemes.findViewById(R.id.app_list);
        waitUntil("the schemes", () -> rowsOf(schemeList).getCount() == 1);
        tapAdapterRow(schemeList, "2024年上半年信息技术部绩效考核");
        Intent levelsIntent = waitForStarted();
        AssessmentSchemeLevelActivity levels = AppDriver.start(levelsIntent);
        ListView levelList = (ListView) levels.findViewById(R.id.lvs);
        // everyone, then A+, A, B, C, D
        waitUntil("the levels", () -> rowsOf(levelList).getCount() == 6);
        rowsOf(levelList).getView(0, null, levelList).performClick();
        AssessmentSchemeUsersActivity users = follow(AssessmentSchemeUsersActivity.class);
        ListView userList = (ListView) users.findViewById(R.id.app_list);
        assertEquals(2, rowsOf(userList).getCount());
        tapAdapterRow(userList, "张三");
        Intent detailIntent = waitForStarted();
        AssessmentSchemeUserDetailActivity detail = AppDriver.start(detailIntent);

        WebView page = (WebView) detail.findViewById(R.id.appview);
        waitUntil("the detail", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<td>B</td>"));
        detail.changeclick(null);
        Dialog change = ShadowDialog.getLatestDialog();
        ((WheelView) change.findViewById(R.id.lvChange)).setCurrentItem(1);
        ((EditText) change.findViewById(R.id.reasonChange)).setText("主导完成移动办公二期");
        change.findViewById(R.id.firstButton).performClick();
        waitUntil("the detail again", () -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("调整为A：主导完成移动办公二期"));
        assertEquals("调整成功", AppDriver.toastText());
        detail.goBack(null);
        shadowOf(users).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("A", ((TextView) rowWithText(userList, "张三").findViewById(R.id.userLevel)).getText().toString());

        AppDriver.tap(levels, "提交");
        waitUntil("the scheme submitted", levels::isFinishing);
        shadowOf(schemes).receiveResult(levelsIntent, shadowOf(levels).getResultCode(), null);
        waitUntil("no scheme left", schemes::isFinishing);
        shadowOf(todos).receiveResult(schemesIntent, shadowOf(schemes).getResultCode(), null);
        assertNull(rowWithText(todoList, "2024年上半年个人绩效评定"));
        JSONObject scheme = server.getData().object("ehr").getJSONArray("assessments").getJSONObject(0);
        assertTrue(scheme.getBooleanValue("submitted"));
        assertEquals("A", scheme.getJSONArray("examinees").getJSONObject(0).getString("userLevel"));
        assertEquals("done", todo("PE2024H1").getString("status"));
    }

    /** 王五 confirms 软件开发科; the department list comes again without it, the to-do stays. */
    @Test
    public void managerConfirmsADepartment() throws Exception {
        TodoListActivity todos = AppDriver.logInTodos("wangwu");
        tapAdapterRow((ListView) todos.findViewById(R.id.approval_list), "2024年上半年部门结果审核");
        AssessmentSchemeDeptListActivity depts = AppDriver.start(waitForStarted());
        ListView deptList = (ListView) depts.findViewById(R.id.app_list);
        waitUntil("the departments", () -> rowsOf(deptList).getCount() == 2);
        tapAdapterRow(deptList, "软件开发科");
        Intent detailIntent = waitForStarted();
        AssessmentSchemeDeptDetailActivity detail = AppDriver.start(detailIntent);
        waitUntil("the buttons", () -> AppDriver.viewWithText(detail.getWindow().getDecorView(), "确认") != null);
        String html = shadowOf((WebView) detail.findViewById(R.id.appview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("软件开发科") && html.contains("按期完成移动办公二期"));

        AppDriver.tap(detail, "确认");
        waitUntil("confirmed", detail::isFinishing);
        shadowOf(depts).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
        waitUntil("the list again", () -> rowsOf(deptList).getCount() == 1);
        assertNotNull(rowWithText(deptList, "运维科"));
        assertTrue(server.getData().object("ehr").getJSONArray("deptAssessments").getJSONObject(0).getBooleanValue("confirmed"));
        assertEquals("open", todo("DA2024H1").getString("status"));
    }

    private JSONObject todo(String refId) {
        for (JSONObject todo : server.getData().list("todos").toJavaList(JSONObject.class)) {
            if (refId.equals(todo.getString("refId"))) {
                return todo;
            }
        }
        throw new AssertionError("no to-do " + refId);
    }
}
