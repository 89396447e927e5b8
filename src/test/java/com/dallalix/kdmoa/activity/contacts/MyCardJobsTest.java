package com.dallalix.kdmoa.activity.contacts;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.tap;
import static com.dallalix.kdmoa.AppDriver.text;
import static com.dallalix.kdmoa.AppDriver.waitForStarted;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.MainHomeTabActivity;
import com.dallalix.kdmoa.activity.common.SelfInfoActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import oaserver.OaServer;

/** My e-card: created with a cropped photo, shared to WeChat, edited and shown again when reopened. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyCardJobsTest {

    private OaServer server;
    private SelfInfoActivity me;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        AppDriver.logIn(AppDriver.openLogin(), "zhangsan", "123456");
        MainHomeTabActivity tabs = follow(MainHomeTabActivity.class);
        ((RadioButton) tabs.findViewById(R.id.radio_button3)).performClick();
        me = (SelfInfoActivity) tabs.getLocalActivityManager().getActivity("tab3");
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
    }

    @Test
    public void createShareEditAndReopenCard() throws Exception {
        MyCardMainActivity main = openCard();
        assertEquals(View.VISIBLE, main.findViewById(R.id.noWriteFrame).getVisibility());

        tap(main, "创建名片");
        Intent create = AppDriver.waitForStarted();
        MyCardEditActivity edit = AppDriver.start(create);
        assertEquals("张三", text(edit, R.id.name));
        assertEquals("软件开发科", text(edit, R.id.dept));
        assertEquals("13800138001", text(edit, R.id.mobilePhone));
        ((EditText) edit.findViewById(R.id.jobName)).setText("高级工程师");

        // the head photo: picked from the gallery, then cropped to 200x200
        edit.findViewById(R.id.headImage).performClick();
        AppDriver.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        Intent pick = waitForStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = waitForStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(200, crop.getIntExtra("outputX", 0));
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        saveAndClose(edit, "取消");
        shadowOf(main).receiveResult(create, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        JSONObject card = server.getData().list("cards").getJSONObject(0);
        assertEquals("K0001", card.getString("kdCode"));
        assertEquals("高级工程师", card.getString("jobName"));
        assertNotNull(card.getString("photo"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.writeFrame).getVisibility());
        assertNotNull(((ImageView) main.findViewById(R.id.qrCode)).getDrawable());

        tap(main, "发送给微信好友");
        List<SendMessageToWX.Req> sent = WXAPIFactory.getSentRequests();
        SendMessageToWX.Req req = sent.get(sent.size() - 1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(card.getString("cardUrl"), req.message.mediaObject.webpageUrl);
        assertEquals("张三的二维码名片", req.message.title);

        // reopened, the saved card is shown and edited
        main = openCard();
        assertEquals(View.VISIBLE, main.findViewById(R.id.writeFrame).getVisibility());
        tap(main, "编辑");
        edit = follow(MyCardEditActivity.class);
        assertEquals("高级工程师", text(edit, R.id.jobName));
        // the saved photo, not the placeholder
        assertNotEquals(R.drawable.attendance__default_40,
                shadowOf(((ImageView) edit.findViewById(R.id.headImage)).getDrawable()).getCreatedFromResId());
        ((EditText) edit.findViewById(R.id.jobName)).setText("架构师");
        saveAndClose(edit, "预览");
        MyCardLookActivity look = follow(MyCardLookActivity.class);
        String url = shadowOf((android.webkit.WebView) look.findViewById(R.id.cardWebView)).getLastLoadedUrl();
        assertEquals(card.getString("cardUrl") + "&type=look", url);
        assertEquals("架构师", server.getData().list("cards").getJSONObject(0).getString("jobName"));
        // the card's own page: the saved job title and photo
        String page = AppDriver.served(url);
        assertTrue(page, page.contains("<td>架构师</td>") && page.contains(card.getString("photo")));
        assertEquals(1, server.getData().list("cards").size());
    }

    /** 我的 → 我的名片, once the server's answer is in. */
    private MyCardMainActivity openCard() throws Exception {
        AppDriver.tapRow(me.getWindow().getDecorView(), "我的名片");
        final MyCardMainActivity main = follow(MyCardMainActivity.class);
        waitUntil("the card", () -> !main.getProgressDialog().isShowing());
        return main;
    }

    /** Taps 保存, then the given button of the "saved" dialog. */
    private static void saveAndClose(MyCardEditActivity edit, String button) throws Exception {
        tap(edit, "保存");
        waitUntil("saved", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存成功！是否需要预览？") != null);
        AppDriver.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
    }
}
