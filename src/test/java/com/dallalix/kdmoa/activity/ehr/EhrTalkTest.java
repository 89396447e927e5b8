package com.dallalix.kdmoa.activity.ehr;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.rowWithText;
import static com.dallalix.kdmoa.AppDriver.rowsOf;
import static com.dallalix.kdmoa.AppDriver.tapRow;
import static com.dallalix.kdmoa.AppDriver.waitForStarted;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.MainHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import oaserver.OaServer;

/** zhangsan opens his face talk with 赵六 from 我的绩效, writes it and saves it; the list shows it saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EhrTalkTest {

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
    public void talkerWritesAFaceTalkAndSavesIt() throws Exception {
        MainHomeActivity home = AppDriver.logInHome("zhangsan");
        AppDriver.tapTile(home, "我的绩效");
        EhrTalkListActivity schemes = follow(EhrTalkListActivity.class);
        final ListView schemeList = (ListView) schemes.findViewById(R.id.app_list);
        waitUntil("the talk schemes", () -> rowsOf(schemeList).getCount() > 0);
        rowsOf(schemeList).getView(0, null, schemeList).performClick();
        EhrTalkUserListActivity people = follow(EhrTalkUserListActivity.class);
        final ListView peopleList = (ListView) people.findViewById(R.id.app_list);
        // 赵六 talked to by zhangsan, zhangsan talked to by 王五
        waitUntil("the people", () -> rowsOf(peopleList).getCount() == 2);
        assertNotNull(AppDriver.viewWithText(rowWithText(peopleList, "赵六"), "待面谈"));
        tapRow(peopleList, "赵六");
        Intent detailIntent = waitForStarted();
        EhrTalkDetailActivity detail = AppDriver.start(detailIntent);
        waitUntil("the buttons", () -> AppDriver.viewWithText(detail.getWindow().getDecorView(), "保存") != null);
        assertEquals("赵六", ((TextView) detail.findViewById(R.id.personUser)).getText().toString());
        ((TextView) detail.findViewById(R.id.talkDate)).setText("2024-07-02");
        ((TextView) detail.findViewById(R.id.talkAddress)).setText("3号会议室");
        ((TextView) detail.findViewById(R.id.managerTalkContent)).setText("肯定机房迁移中的表现，下半年加强文档");
        AppDriver.tap(detail, "保存");
        waitUntil("saved", detail::isFinishing);
        assertEquals("操作成功", AppDriver.toastText());
        shadowOf(people).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
        waitUntil("the list again", () -> AppDriver.viewWithText(rowWithText(peopleList, "赵六"), "已保存") != null);
        JSONObject talk = server.getData().object("ehr").getJSONArray("talks").getJSONObject(0);
        assertEquals(2, talk.getIntValue("status"));
        assertEquals("2024-07-02", talk.getString("talkDate"));
        assertEquals("3号会议室", talk.getString("talkAddress"));
        assertEquals("肯定机房迁移中的表现，下半年加强文档", talk.getString("managerTalkContent"));
    }
}
