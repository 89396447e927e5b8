package com.dallalix.kdmoa.receiver;

import static com.dallalix.kdmoa.AppDriver.app;
import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.MainHomeTabActivity;
import com.dallalix.kdmoa.activity.news.NewsDetailActivity;
import com.dallalix.kdmoa.activity.todo.TodoListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oaserver.OaServer;

/** A push handed to the manifest's XinGe receiver, as the push service would: its notification opens the screen its tag names. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest {

    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
    }

    @Test
    public void todoAndNewsPushesOpenTheirScreens() throws Exception {
        AppDriver.logIn(AppDriver.openLogin(), "zhangsan", "123456");
        TextView badge = (TextView) follow(MainHomeTabActivity.class).findViewById(R.id.todoNums);
        waitUntil("the to-do badge", () -> badge.getVisibility() == View.VISIBLE);

        // a new to-do on the server; its push names the open count, which the tab badge takes
        JSONObject todo = new JSONObject(true);
        todo.putAll(server.getData().list("todos").getJSONObject(0));
        todo.put("refId", "LA20240601001");
        server.getData().list("todos").add(todo);
        long open = server.getData().list("todos").stream().filter(t -> "zhangsan".equals(((JSONObject) t).getString("account"))
                && "open".equals(((JSONObject) t).getString("status"))).count();
        push("待办提醒", "0001-1", "", "您有新的待办（" + open + "）");
        waitUntil("the new count on the badge", () -> String.valueOf(open).equals(badge.getText().toString()));
        notification("待办提醒").contentIntent.send();
        follow(TodoListActivity.class);

        // a news push opens the news item
        JSONObject news = server.getData().list("news").getJSONObject(0);
        push(news.getString("title"), "0002", news.getString("address") + "?nid=" + news.getIntValue("id")
                + "&newstitle=" + news.getString("title") + "&canComment=" + news.getIntValue("canComment"), news.getString("resume"));
        notification(news.getString("title")).contentIntent.send();
        NewsDetailActivity detail = follow(NewsDetailActivity.class);
        Intent shown = detail.getIntent();
        assertEquals(news.getString("address"), shown.getStringExtra("url"));
        assertEquals(news.getIntValue("id"), shown.getIntExtra("nid", 0));
        assertEquals(news.getString("title"), shown.getStringExtra("newstitle"));
    }

    /** What the push service hands the app's receiver: the text and the custom content (KPushMsg). */
    private static void push(String title, String tag, String extras, String description) throws Exception {
        JSONObject msg = new JSONObject(true);
        msg.put("title", title);
        msg.put("tag", tag);
        msg.put("extras", extras);
        msg.put("description", description);
        AppDriver.broadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app().getPackageName())
                .putExtra("content", description).putExtra("custom_content", msg.toJSONString()));
    }

    private static Notification notification(String title) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        assertNotNull("no notification " + title, null);
        return null;
    }
}
