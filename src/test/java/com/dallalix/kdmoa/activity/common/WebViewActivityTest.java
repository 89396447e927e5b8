package com.dallalix.kdmoa.activity.common;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.logIn;
import static com.dallalix.kdmoa.AppDriver.openLogin;
import static com.dallalix.kdmoa.AppDriver.viewWithText;
import static com.dallalix.kdmoa.AppDriver.waitForStarted;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.todo.TodoListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import oaserver.OaServer;

/** The web view opened with a BPM task from the to-do list, and by a link with ?url=. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebViewActivityTest {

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
     * A BPM task whose form is a web page: QueryTaskDetail gives its HTML, which the web view loads, also when
     * another screen (a new user's permission screen) has come over it meanwhile.
     */
    @Test
    public void bpmTaskOpensAsHtml() throws Exception {
        logIn(openLogin(), "zhangsan", "123456");
        MainHomeTabActivity tabs = follow(MainHomeTabActivity.class);
        tabs.findViewById(R.id.radio_button1).performClick(); // 待办
        TodoListActivity todos = (TodoListActivity) tabs.getLocalActivityManager().getActivity("tab1");
        final ListView list = (ListView) todos.findViewById(R.id.approval_list);
        waitUntil("the to-do list", () -> viewWithText(list, "用印申请") != null);
        View row = viewWithText(list, "用印申请");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        assertTrue(row.performClick());

        Intent opened = waitForStarted();
        ActivityController<WebViewActivity> screen;
        synchronized (server) { // the server answers after the other screen has come over this one
            screen = Robolectric.buildActivity(WebViewActivity.class, opened).setup().pause().stop();
        }
        screen.restart().resume();
        final WebViewActivity web = screen.get();
        assertEquals("用印申请", ((TextView) web.findViewById(R.id.titleView)).getText().toString());
        final String html = server.getBaseUrl() + "web/bpm/PT20240524003.html";
        waitUntil("the task's form", () -> html.equals(shadowOf(web.getWebView()).getLastLoadedUrl()));
    }

    /** A link with ?url= (from outside the app) opens that page; one not starting with http is refused. */
    @Test
    public void uriWithUrlOpensItsPage() throws Exception {
        AppDriver.logInHome("zhangsan");
        String page = server.getBaseUrl() + "web/mes/index.html";
        WebViewActivity web = AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse("kdmoa://web?url=" + Uri.encode(page)))
                .setClass(AppDriver.app(), WebViewActivity.class));
        assertEquals(page, shadowOf(web.getWebView()).getLastLoadedUrl());

        WebViewActivity refused = AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse("kdmoa://web?url=ftp%3A%2F%2Fx"))
                .setClass(AppDriver.app(), WebViewActivity.class));
        assertEquals("ERROR:请求的URL必须以http开头", AppDriver.toastText());
        assertNull(shadowOf(refused.getWebView()).getLastLoadedUrl());
    }
}
