package com.dallalix.kdmoa.activity;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.listTexts;
import static com.dallalix.kdmoa.AppDriver.rowsOf;
import static com.dallalix.kdmoa.AppDriver.tapRow;
import static com.dallalix.kdmoa.AppDriver.viewWithText;
import static com.dallalix.kdmoa.AppDriver.waitForStarted;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.MainHomeActivity;
import com.dallalix.kdmoa.bean.kmoa.QuestionnaireVo;
import com.seldavel.ui.pulllistview.PullListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oaserver.OaServer;

/** Ordering dinner (order, see it ordered, cancel; refused after hours) and the questionnaires (list, search, open). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DinnerAndQuestionnaireJobsTest {

    private static final String ORDER_QUESTION = "您预订了今日晚餐，请按公司规定的时间前去就餐，预定后未前去就餐，也未能及时取消订餐的，当日晚餐产生的费用将由订餐者承担。友情提示！祝您订餐愉快！";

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

    /** 订餐 at 10:00 orders today's dinner; the order shows again on the next visit; cancelling it frees the button again. */
    @Test
    public void orderDinnerThenCancel() throws Exception {
        OrderDinnerActivity dinner = openDinnerAt(10, 0);
        assertEquals("预 订", button(dinner));
        assertEquals("邀请您参与《食堂服务质量问卷》，点击进入",
                ((TextView) dinner.findViewById(R.id.tv_question_tip)).getText().toString());

        confirm(dinner, ORDER_QUESTION);
        waitUntil("ordered", () -> button(dinner).equals("取消预定"));
        assertEquals(View.VISIBLE, dinner.findViewById(R.id.order_complete_flag).getVisibility());
        assertEquals("1", todaysOrder());

        dinner.finish();
        OrderDinnerActivity again = openDinner();
        waitUntil("still ordered", () -> button(again).equals("取消预定"));

        confirm(again, "您确定需要取消预订晚餐吗？");
        waitUntil("cancelled", () -> button(again).equals("预 订"));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.order_complete_flag).getVisibility());
        assertEquals("0", todaysOrder());
    }

    /** Orders close at 14:00: one sent from the screen opened a minute before is refused; the screen then offers none. */
    @Test
    public void orderRefusedAfterTheWindow() throws Exception {
        OrderDinnerActivity dinner = openDinnerAt(13, 59);
        assertEquals("预 订", button(dinner));

        server.setClock(today(14, 0));
        confirm(dinner, ORDER_QUESTION);
        waitUntil("refused", () -> "每日可操作时间段为09:00-14:00".equals(AppDriver.toastText()));
        assertEquals(List.of(), server.getData().object("meal").getJSONArray("orders"));

        dinner.finish();
        OrderDinnerActivity again = openDinner();
        waitUntil("closed", () -> button(again).equals("不可预订"));
        assertFalse(again.findViewById(R.id.btn_order).isEnabled());
    }

    /** 问卷调查 lists the questionnaires; a search lists the matching one, which opens its page. */
    @Test
    public void questionnairesListedSearchedAndOpened() throws Exception {
        AppDriver.tapTile(home, "问卷调查");
        QuestionnaireActivity questionnaires = follow(QuestionnaireActivity.class);
        ListView list = (ListView) questionnaires.findViewById(R.id.psmsList);
        waitUntil("the questionnaires", () -> listTexts(list).equals(List.of("2024年度员工满意度调查", "食堂服务质量问卷", "办公环境改善建议征集")));

        ((EditText) questionnaires.findViewById(R.id.keywords)).setText("环境");
        questionnaires.query(null);
        QuestionnaireQueryActivity query = follow(QuestionnaireQueryActivity.class);
        ListView found = (ListView) query.findViewById(R.id.psmsList);
        waitUntil("the match", () -> listTexts(found).equals(List.of("办公环境改善建议征集")));
        tapRow((View) found, "办公环境改善建议征集");
        String url = waitForStarted().getStringExtra("url");
        assertEquals(server.getBaseUrl() + "web/kmoa/questionnaire.html?id=3", url);
        assertTrue(AppDriver.served(url).contains("办公环境改善建议征集"));
    }

    /** The ticket's scallops lie on its own top edge, though the ticket sits lower on the screen. */
    @Test
    public void ticketScallopsOnItsTopEdge() throws Exception {
        View ticket = openDinnerAt(10, 0).findViewById(R.id.kv_bg);
        assertTrue(ticket.getTop() > 0);
        List<Float> xs = new ArrayList<Float>();
        List<Float> ys = new ArrayList<Float>();
        ticket.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                xs.add(cx);
                ys.add(cy);
            }
        });
        assertEquals(Float.valueOf(0), xs.get(0));
        assertEquals(Set.of(0f), new HashSet<Float>(ys));
    }

    /** With more than a page of questionnaires, the footer brings the second page after the first, each once. */
    @Test
    public void questionnairesLoadMoreByPage() throws Exception {
        JSONArray all = server.getData().object("meal").getJSONArray("questionnaires");
        for (int i = 4; i <= 22; i++) {
            all.add(new JSONObject(Map.of("id", i, "name", "问卷" + i)));
        }
        AppDriver.tapTile(home, "问卷调查");
        PullListView list = (PullListView) follow(QuestionnaireActivity.class).findViewById(R.id.psmsList);
        waitUntil("the first page", () -> rowsOf(list).getCount() == 20);
        list.getFooterView().performClick();
        waitUntil("the second page", () -> rowsOf(list).getCount() >= 22);
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < rowsOf(list).getCount(); i++) {
            names.add(((QuestionnaireVo) rowsOf(list).getItem(i)).getName());
        }
        assertEquals(22, rowsOf(list).getCount());
        assertEquals(22, names.size());
    }

    /** 订餐 with the server's clock at the given time of today, once the screen shows today's state. */
    private OrderDinnerActivity openDinnerAt(int hour, int minute) throws Exception {
        server.setClock(today(hour, minute));
        OrderDinnerActivity dinner = openDinner();
        waitUntil("today's state", () -> ((TextView) dinner.findViewById(R.id.tv_time_calendar)).length() > 0);
        return dinner;
    }

    /** A clock stopped at the given time of today. */
    private static Clock today(int hour, int minute) {
        return Clock.fixed(LocalDate.now().atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
    }

    private OrderDinnerActivity openDinner() throws Exception {
        AppDriver.tapTile(home, "订餐");
        return follow(OrderDinnerActivity.class);
    }

    private static String button(OrderDinnerActivity dinner) {
        return ((TextView) dinner.findViewById(R.id.btn_order)).getText().toString();
    }

    /** Taps the order button and 确定 in the dialog that asks the given question. */
    private static void confirm(OrderDinnerActivity dinner, String question) {
        dinner.findViewById(R.id.btn_order).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(viewWithText(dialog.getWindow().getDecorView(), question));
        AppDriver.tapRow(dialog.getWindow().getDecorView(), "确定");
    }

    private String todaysOrder() {
        JSONArray orders = server.getData().object("meal").getJSONArray("orders");
        assertEquals(1, orders.size());
        return orders.getJSONObject(0).getString("isOrder");
    }
}
