package com.dallalix.kdmoa.receiver;

import static com.dallalix.kdmoa.AppDriver.app;
import static com.dallalix.kdmoa.AppDriver.run;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.activity.common.MainHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oaserver.OaServer;

@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest {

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
    public void explore() throws Exception {
        MainHomeActivity home = AppDriver.logInHome("zhangsan");
        System.out.println("receivers " + shadowOf(app()).getRegisteredReceivers().size());
        Intent push = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app().getPackageName())
                .putExtra("content", "x").putExtra("custom_content", "{\"title\":\"待办\",\"tag\":\"0001-1\",\"extras\":\"\",\"description\":\"您有新的待办（5）\"}");
        AppDriver.broadcast(push);
        run(300);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("notifications " + shadowOf(nm).getAllNotifications());
    }
}
