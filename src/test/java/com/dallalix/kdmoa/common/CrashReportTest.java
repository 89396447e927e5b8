package com.dallalix.kdmoa.common;

import static com.dallalix.kdmoa.AppDriver.app;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import oaserver.OaServer;

/** The crash handler KDApplication sets writes a report of an uncaught exception and uploads it (UploadError). */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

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
    public void crashReportReachesTheServer() throws Exception {
        AppDriver.logInHome("zhangsan");
        // what uncaughtException does before it ends the process (the exit is left out here)
        Method handle = KCrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
        handle.setAccessible(true);
        handle.invoke(KCrashHandler.getInstance(), new IllegalStateException("测试崩溃", new ArithmeticException("/ by zero")));

        assertEquals("程序发生了一个未知的错误：请重启程序。",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertTrue(app().getSharedPreferences("crash", Context.MODE_PRIVATE).getBoolean("isCrash", false));
        JSONArray errors = server.getData().list("errors");
        waitUntil("the uploaded report", () -> errors.size() == 1 && app().getFilesDir().list((d, n) -> n.endsWith(".cr")).length == 0);
        String report = errors.getJSONObject(0).getString("text");
        assertTrue(report, report.startsWith("Account:zhangsan\n"));
        assertTrue(report, report.contains("StackTrace:java.lang.IllegalStateException: 测试崩溃"));
        assertTrue(report, report.contains("java.lang.ArithmeticException: / by zero"));
    }
}
