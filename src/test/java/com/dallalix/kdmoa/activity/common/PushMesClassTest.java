package com.dallalix.kdmoa.activity.common;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.tap;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.widget.KSwitchViewYesNo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oaserver.OaServer;

/** Push message classes (消息 on the home page) and their subscriptions (设置 there). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushMesClassTest {

    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
    }

    /** The classes list with their latest message and count, a class's page; 免打扰 mutes one; a switch off unsubscribes one. */
    @Test
    public void listMuteAndUnsubscribe() throws Exception {
        MainHomeActivity home = AppDriver.logInHome("zhangsan");
        tap(home, "消息");
        PushMesClassActivity classes = follow(PushMesClassActivity.class);
        RecyclerView list = (RecyclerView) classes.findViewById(R.id.push_class_Recyclerview);
        waitUntil("the classes", () -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("公司公告", "IT服务", "工资条"), texts(list, R.id.push_class_title));
        assertEquals(Arrays.asList("关于端午节放假安排的通知", "6月1日22:00起邮件系统停机维护2小时", "您的5月工资条已发放"),
                texts(list, R.id.lastest_cotent));
        assertEquals(Arrays.asList("2", "1", "1"), texts(list, R.id.push_todoNums));

        // a class opens its messages to this user
        AppDriver.tapRow(classes, "工资条");
        String page = AppDriver.served(AppDriver.waitForStarted().getStringExtra("url"));
        assertTrue(page, page.contains("<table><tr><th>2024-06-05 08:30:00</th><td>您的5月工资条已发放</td></tr></table>"));

        // the row's slide menu: 免打扰 on 工资条
        assertTrue(list.getChildAt(2).findViewById(R.id.push_sub_change).performClick());
        waitUntil("the server's answer", () -> "已设为免打扰".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("the muted mark", () -> list.getChildAt(2).findViewById(R.id.push_show_count).getVisibility() == View.VISIBLE);
        assertEquals("开启提醒", texts(list, R.id.push_sub_change).get(2));
        assertEquals(2, state("salary"));

        // 设置: switch IT服务 off
        tap(classes, "设置");
        SettingPushMesActivity settings = follow(SettingPushMesActivity.class);
        RecyclerView switches = (RecyclerView) settings.findViewById(R.id.Mes_Push_Setting_Recyclerview);
        waitUntil("the switches", () -> switches.getChildCount() == 3);
        KSwitchViewYesNo it = (KSwitchViewYesNo) switches.getChildAt(1).findViewById(R.id.push_switch_overflow);
        assertTrue(it.getSwitchStatus());
        long t = SystemClock.uptimeMillis();
        it.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        it.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        waitUntil("the switch saved", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, state("it"));

        // the classes list, refreshed, leaves IT服务 out
        classes.getPushMesClassList(true);
        waitUntil("the new list", () -> texts(list, R.id.push_class_title).equals(Arrays.asList("公司公告", "工资条")));
    }

    /** zhangsan's stored subscription to the class (1 when none is stored). */
    private int state(String scode) {
        for (Object o : server.getData().object("push").getJSONArray("subscriptions")) {
            JSONObject s = (JSONObject) o;
            if ("zhangsan".equals(s.getString("account")) && scode.equals(s.getString("scode"))) {
                return s.getIntValue("issubscrption");
            }
        }
        return 1;
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView v = (TextView) list.getChildAt(i).findViewById(id);
            out.add(v.getVisibility() == View.VISIBLE ? v.getText().toString() : "-");
        }
        return out;
    }
}
