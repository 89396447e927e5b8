package com.dallalix.kdmoa.activity.zxing;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.start;
import static com.dallalix.kdmoa.AppDriver.tap;
import static com.dallalix.kdmoa.AppDriver.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.MainHomeActivity;
import com.dallalix.kdmoa.activity.common.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import oaserver.OaServer;

/** 扫一扫 on the home screen: the scanned code (typed here, no camera) opens its URL in the web view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScanLoginTest {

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
    public void scannedCodeOpensItsUrl() throws Exception {
        MainHomeActivity home = AppDriver.logInHome("zhangsan");
        tap(home, "扫一扫");
        codeLoginActivity login = follow(codeLoginActivity.class);
        Intent request = waitForStarted();
        ScanActivity scan = start(request);
        String code = server.getBaseUrl() + "web/qrlogin/index.html?qr=7f3a9c";
        ((EditText) scan.findViewById(R.id.scanText)).setText(code);
        tap(scan, "确定");
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        WebViewActivity web = follow(WebViewActivity.class);
        assertEquals(code, shadowOf(web.getWebView()).getLastLoadedUrl());
        assertTrue(login.isFinishing());
    }
}
