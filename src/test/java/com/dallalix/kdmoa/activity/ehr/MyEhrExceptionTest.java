package com.dallalix.kdmoa.activity.ehr;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.rowWithText;
import static com.dallalix.kdmoa.AppDriver.rowsOf;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import oaserver.OaServer;

/** zhangsan's attendance exceptions from 我的异常; one opens a signed-card application for its day. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyEhrExceptionTest {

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
    public void myExceptionsListOpensASignedCard() throws Exception {
        AppDriver.tapTile(AppDriver.logInHome("zhangsan"), "我的异常");
        MyEhrExceptionActivity exceptions = follow(MyEhrExceptionActivity.class);
        ListView list = (ListView) exceptions.findViewById(R.id.exp_list);
        waitUntil("the exceptions", () -> rowsOf(list).getCount() == 2);
        View late = rowWithText(list, "迟到12分钟");
        assertEquals("2024-05-20", text(late, R.id.workdate));
        assertEquals("09:12:00", text(late, R.id.worktime));
        assertEquals("18:05:00", text(late, R.id.hometime));
        assertEquals("", text(rowWithText(list, "上班未打卡"), R.id.worktime));

        rowWithText(list, "上班未打卡").performClick();
        SignedCardApplicationWriteActivity write = follow(SignedCardApplicationWriteActivity.class);
        View sub = ((ViewGroup) write.findViewById(R.id.subs)).getChildAt(0);
        assertEquals("2024-05-21", text(sub, R.id.signed_date));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
