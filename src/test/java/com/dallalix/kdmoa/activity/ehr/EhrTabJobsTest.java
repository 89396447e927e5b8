package com.dallalix.kdmoa.activity.ehr;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.rowWithText;
import static com.dallalix.kdmoa.AppDriver.rowsOf;
import static com.dallalix.kdmoa.AppDriver.tapRow;
import static com.dallalix.kdmoa.AppDriver.text;
import static com.dallalix.kdmoa.AppDriver.toastText;
import static com.dallalix.kdmoa.AppDriver.waitForStarted;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.widget.attachment.Attachment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import oaserver.OaServer;

/**
 * zhangsan's jobs on the E-HR tile's tabs: applications written from his records (申请), chosen
 * approver 王五, the application on top of the records and on 王五's to-do list; his exceptions (异常);
 * a face talk he holds (绩效).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EhrTabJobsTest {

    private OaServer server;
    private EhrTabActivity tabs;
    private ApplicationListActivity records;
    private ListAdapter rows;
    private Intent writeIntent;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        AppDriver.tapTile(AppDriver.logInHome("zhangsan"), "E-HR");
        tabs = follow(EhrTabActivity.class);
        records = (ApplicationListActivity) tabs.getLocalActivityManager().getActivity("tab0");
        rows = rowsOf((ListView) records.findViewById(R.id.app_list));
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
    }

    /**
     * A leave with a photo: refused without reason (also before a type is chosen) or with the end before the
     * start, then sent; a new application after it starts blank.
     */
    @Test
    public void leaveWithAttachmentIsSentToTheApprover() throws Exception {
        LeaveApplicationWriteActivity write = newApp(0);
        write.submit(null);
        assertEquals(write.getString(R.string.leave_sub_reason_null), toastText());
        write.chooseType(write.findViewById(R.id.chooseTypeRow));
        ((ListView) shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.listview))
                .performItemClick(null, 0, 0);
        assertEquals("年假", text(write, R.id.app_type));

        write.submit(null);
        assertEquals(write.getString(R.string.leave_sub_reason_null), toastText());
        View sub = ((ViewGroup) write.findViewById(R.id.subs)).getChildAt(0);
        ((TextView) sub.findViewById(R.id.reason)).setText("家中有事");
        ((TextView) sub.findViewById(R.id.time_end)).setText("08:30:00");
        write.submit(null);
        assertEquals(write.getString(R.string.leave_sub_bbe), toastText());
        ((TextView) sub.findViewById(R.id.time_end)).setText("17:30:00");

        // the picker hands back the photo the user chose
        ((ViewGroup) write.findViewById(R.id.atts)).getChildAt(0).performClick();
        Intent chooser = waitForStarted();
        Attachment photo = new Attachment();
        photo.setUrl(photoFile().getAbsolutePath());
        List<Attachment> chosen = new ArrayList<Attachment>();
        chosen.add(photo);
        ((KDApplication) AppDriver.app()).setTmpTransport(chosen);
        shadowOf(write).receiveResult(chooser, Activity.RESULT_OK, null);

        JSONObject app = sendToApprover(write, "休假", "B6");
        assertEquals("家中有事", app.getJSONArray("subList").getJSONObject(0).getString("leaveReason"));
        assertEquals("年假", app.getJSONObject("type").getString("leaveName"));
        JSONArray atts = app.getJSONArray("attachments");
        assertEquals(1, atts.size());
        assertEquals("zhangsan", server.getData().object("ehr").getJSONArray("attachments").getJSONObject(0).getString("account"));
        assertEquals(server.getData().object("ehr").getJSONArray("attachments").getJSONObject(0).getString("pk"),
                atts.getJSONObject(0).getString("pk"));
        String url = server.getData().object("ehr").getJSONArray("attachments").getJSONObject(0).getString("url");
        assertTrue(url, server.getUpload(url.substring(url.lastIndexOf("att_") + 4)).bytes.length > 0);

        BusinessApplicationWriteActivity trip = newApp(2);
        assertEquals("国内出差", text(trip, R.id.app_type));
    }

    /** A signed card for yesterday with the reason shown first. */
    @Test
    public void signedCardIsSentToTheApprover() throws Exception {
        SignedCardApplicationWriteActivity write = newApp(1);
        View sub = ((ViewGroup) write.findViewById(R.id.subs)).getChildAt(0);
        ((TextView) sub.findViewById(R.id.signed_remark)).setText("机器没反应");
        JSONObject app = sendToApprover(write, "签卡", "6201");
        JSONObject signed = app.getJSONArray("subList").getJSONObject(0);
        assertEquals(text(sub, R.id.signed_date), signed.getString("signedDate"));
        assertEquals("考勤机故障", signed.getJSONObject("reason").getString("reasonName"));
    }

    /** A business trip of the first travel type. */
    @Test
    public void businessTravelIsSentToTheApprover() throws Exception {
        BusinessApplicationWriteActivity write = newApp(2);
        assertEquals("国内出差", text(write, R.id.app_type));
        ((TextView) write.findViewById(R.id.business_place)).setText("上海");
        ((TextView) write.findViewById(R.id.reason)).setText("客户现场部署");
        JSONObject app = sendToApprover(write, "出差", "B5");
        assertEquals("上海", app.getJSONObject("busiSub").getString("businessPlace"));
        assertEquals("国内出差", app.getJSONObject("type").getString("businessTypeName"));
    }

    /** His attendance exceptions (异常); one opens a signed-card application for its day. */
    @Test
    public void myExceptionsListOpensASignedCard() throws Exception {
        ((RadioButton) tabs.findViewById(R.id.radio_button2)).setChecked(true);
        MyEhrExceptionActivity exceptions = (MyEhrExceptionActivity) tabs.getLocalActivityManager().getActivity("tab1");
        ListView list = (ListView) exceptions.findViewById(R.id.exp_list);
        waitUntil("the exceptions", () -> rowsOf(list).getCount() == 2);
        View late = rowWithText(list, "迟到12分钟");
        assertEquals("2024-05-20", text(late, R.id.workdate));
        assertEquals("09:12:00", text(late, R.id.worktime));
        assertEquals("18:05:00", text(late, R.id.hometime));
        assertEquals("", text(rowWithText(list, "上班未打卡"), R.id.worktime));

        rowWithText(list, "上班未打卡").performClick();
        SignedCardApplicationWriteActivity write = follow(SignedCardApplicationWriteActivity.class);
        View sub = ((ViewGroup) write.findViewById(R.id.subs)).getChildAt(0);
        assertEquals("2024-05-21", text(sub, R.id.signed_date));
    }

    /** His face talk with 赵六 (绩效): written and saved; the list shows it saved. */
    @Test
    public void talkerWritesAFaceTalkAndSavesIt() throws Exception {
        ((RadioButton) tabs.findViewById(R.id.radio_button1)).setChecked(true);
        EhrTalkListActivity schemes = (EhrTalkListActivity) tabs.getLocalActivityManager().getActivity("tab2");
        ListView schemeList = (ListView) schemes.findViewById(R.id.app_list);
        waitUntil("the talk schemes", () -> rowsOf(schemeList).getCount() == 1);
        rowsOf(schemeList).getView(0, null, schemeList).performClick();
        EhrTalkUserListActivity people = follow(EhrTalkUserListActivity.class);
        ListView peopleList = (ListView) people.findViewById(R.id.app_list);
        // 赵六 talked to by zhangsan, zhangsan talked to by 王五
        waitUntil("the people", () -> rowsOf(peopleList).getCount() == 2);
        assertNotNull(AppDriver.viewWithText(rowWithText(peopleList, "赵六"), "待面谈"));
        tapRow(peopleList, "赵六");
        Intent detailIntent = waitForStarted();
        EhrTalkDetailActivity detail = AppDriver.start(detailIntent);
        waitUntil("the buttons", () -> AppDriver.viewWithText(detail.getWindow().getDecorView(), "保存") != null);
        assertEquals("赵六", text(detail, R.id.personUser));
        ((TextView) detail.findViewById(R.id.talkDate)).setText("2024-07-02");
        ((TextView) detail.findViewById(R.id.talkAddress)).setText("3号会议室");
        ((TextView) detail.findViewById(R.id.managerTalkContent)).setText("肯定机房迁移中的表现，下半年加强文档");
        AppDriver.tap(detail, "保存");
        waitUntil("saved", detail::isFinishing);
        assertEquals("操作成功", toastText());
        shadowOf(people).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
        waitUntil("the list again", () -> AppDriver.viewWithText(rowWithText(peopleList, "赵六"), "已保存") != null);
        JSONObject talk = server.getData().object("ehr").getJSONArray("talks").getJSONObject(0);
        assertEquals(2, talk.getIntValue("status"));
        assertEquals("2024-07-02", talk.getString("talkDate"));
        assertEquals("3号会议室", talk.getString("talkAddress"));
        assertEquals("肯定机房迁移中的表现，下半年加强文档", talk.getString("managerTalkContent"));
    }

    // ------------------------------------------------------------------ helpers

    /** Taps 新建 and the kind at position in the list the app shows; the write screen it opens. */
    private <T extends Activity> T newApp(int position) throws Exception {
        waitUntil("the records", () -> rows.getCount() > 0);
        records.newApp(null);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.btnsList)).performItemClick(null, position, position);
        writeIntent = waitForStarted();
        return AppDriver.start(writeIntent);
    }

    /**
     * Submits, picks 王五 in the flow-to dialog the server's answer opens, and checks that the sent
     * application tops the records and waits on 王五's to-do list. Returns it as the server keeps it.
     */
    private JSONObject sendToApprover(EhrApplicationBaseActivity write, String kind, String tinyType) throws Exception {
        write.findViewById(R.id.submit).performClick();
        Intent flowIntent = waitForStarted();
        FlowToDialogActivity flow = AppDriver.start(flowIntent);
        ListView users = (ListView) flow.findViewById(R.id.flow_list);
        View wangwu = users.getAdapter().getView(0, null, users);
        assertEquals("王五", text(wangwu, R.id.username));
        wangwu.performClick();
        flow.fix(null);
        shadowOf(write).receiveResult(flowIntent, shadowOf(flow).getResultCode(), null);
        waitUntil("the application sent", write::isFinishing);
        assertEquals(write.getString(R.string.send_success), toastText());
        shadowOf(records).receiveResult(writeIntent, shadowOf(write).getResultCode(), null);

        assertEquals(2, rows.getCount());
        View top = rows.getView(0, null, null);
        assertEquals(kind, text(top, R.id.type));
        assertEquals("审批中", text(top, R.id.status));
        JSONArray apps = server.getData().object("ehr").getJSONArray("applications");
        JSONObject app = apps.getJSONObject(apps.size() - 1);
        assertEquals("zhangsan", app.getString("account"));
        assertEquals(3, app.getIntValue("approvalStatus"));
        assertEquals(app.getString("applyDate"), text(top, R.id.time));
        JSONObject todo = server.getData().list("todos").getJSONObject(server.getData().list("todos").size() - 1);
        assertEquals("wangwu", todo.getString("account"));
        assertEquals("open", todo.getString("status"));
        assertEquals(tinyType, todo.getString("tinyType"));
        assertEquals(app.getString("applicationPK"), todo.getString("refId"));
        assertTrue(todo.getString("leftUpContent").startsWith("张三的"));
        return app;
    }

    private static File photoFile() throws Exception {
        File photo = File.createTempFile("leave", ".jpg");
        photo.deleteOnExit();
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return photo;
    }
}
