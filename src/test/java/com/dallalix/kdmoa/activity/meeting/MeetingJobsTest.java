package com.dallalix.kdmoa.activity.meeting;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.pageHtml;
import static com.dallalix.kdmoa.AppDriver.tap;
import static com.dallalix.kdmoa.AppDriver.tapRow;
import static com.dallalix.kdmoa.AppDriver.viewWithText;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.MainHomeActivity;

import com.seldavel.ui.pulllistview.PullListViewHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import oaserver.OaServer;

/** The meeting job through the real screens and the OA server stand-in: annotate a meeting and see it in its history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeetingJobsTest {

    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
    }

    /**
     * The meeting to annotate opens its page (its related meeting too); the annotation moves it to 已批注,
     * and its history shows it.
     */
    @Test
    public void annotateMeetingAndSeeItsHistory() throws Exception {
        MainHomeActivity home = AppDriver.logInHome("zhangsan");
        AppDriver.tapTile(home, "会议管理");
        MeetingManageActivity manage = follow(MeetingManageActivity.class);
        final View list = manage.getWindow().getDecorView();
        waitUntil("the meetings to annotate", () -> viewWithText(list, "2024年第二季度经营分析会") != null);
        assertNull("annotated already", viewWithText(list, "移动办公平台上线评审会"));

        tapRow(list, "2024年第二季度经营分析会");
        MeetingDetailActivity detail = follow(MeetingDetailActivity.class);
        waitUntil("the meeting's page", () -> pageHtml(detail.webView).contains("总部3楼第一会议室"));
        // the page's related-meeting link
        detail.showMeetingHistory("3");
        MeetingRecordActivity record = follow(MeetingRecordActivity.class);
        waitUntil("the related meeting", () -> pageHtml(record.webView).contains("2024年第一季度经营分析会"));

        detail.text.setText("请各部门按计划推进。");
        tap(detail, "批注");
        waitUntil("批注成功", () -> "批注成功".equals(AppDriver.toastText()));
        assertTrue(detail.isFinishing());
        JSONArray comments = ((JSONObject) server.getData().list("meetings").get(0)).getJSONArray("comments");
        assertEquals(1, comments.size());
        assertEquals("zhangsan", comments.getJSONObject(0).getString("account"));
        assertEquals("请各部门按计划推进。", comments.getJSONObject(0).getString("comment"));

        // the list's own refresh (every resume starts one) ends before the tab is changed
        final PullListViewHeader header = (PullListViewHeader) ((ListView) manage.findViewById(R.id.meetingList)).getChildAt(0);
        waitUntil("the list's refresh", () -> header.getState() == PullListViewHeader.STATE_NORMAL);
        tap(manage, "已批注");
        waitUntil("the annotated meetings", () -> viewWithText(list, "移动办公平台上线评审会") != null
                && viewWithText(list, "2024年第二季度经营分析会") != null);
        tapRow(list, "2024年第二季度经营分析会");
        MeetingDetailActivity again = follow(MeetingDetailActivity.class);
        tap(again, "批注记录");
        MeetingHistoryActivity history = follow(MeetingHistoryActivity.class);
        waitUntil("the annotation in the history", () -> pageHtml(history.webView).contains("请各部门按计划推进。"));
        assertTrue(pageHtml(history.webView).contains("张三"));
    }

}
