package com.dallalix.kdmoa.activity.psmsnew;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.run;
import static com.dallalix.kdmoa.AppDriver.waitForStarted;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oaserver.OaServer;

/** The PSMS calendar (项目周报): the stored events of the week in the day view; an event opens its form. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PsmsCalendarJobsTest {

    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
    }

    /** The title shows today; today's stored events are drawn on the day view with the hours; tapping one opens its page. */
    @Test
    public void weekShowsStoredEvents() throws Exception {
        AppDriver.tapTile(AppDriver.logInHome("zhangsan"), "项目周报");
        PsmsCalendarActivity calendar = follow(PsmsCalendarActivity.class);
        Calendar now = Calendar.getInstance();
        List<String> stored = new ArrayList<String>();
        String today = String.format("%tF", now);
        for (Object o : server.getData().object("psms").getJSONArray("weekEvents")) {
            JSONObject e = (JSONObject) o;
            if ("zhangsan".equals(e.getString("account")) && e.getString("startTime").startsWith(today)) {
                stored.add(e.getString("title"));
            }
        }
        assertEquals(List.of("客户现场需求调研", "接口联调"), stored);
        waitUntil("the events", () -> titles(calendar.onMonthChange(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1)).containsAll(stored));

        View day = calendar.findViewById(R.id.weekdayview);
        ShadowLegacyCanvas drawn = draw(day);
        // once shown, the day is in the title
        waitUntil("the title", () -> (now.get(Calendar.YEAR) + "年").equals(AppDriver.text(calendar, R.id.calendar_year)));
        assertEquals(String.format("%tB", now), AppDriver.text(calendar, R.id.calendar_month));
        assertEquals(String.format("%te日 %ta", now, now), AppDriver.text(calendar, R.id.calendar_dayandweek));
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        assertTrue(texts.toString(), texts.containsAll(stored) && texts.contains("09:00") && !texts.contains("项目周例会"));

        ShadowCanvas.RoundRectPaintHistoryEvent first = drawn.getDrawnRoundRect(0);
        tap(day, first.rect.centerX(), first.rect.centerY());
        String url = waitForStarted().getStringExtra("url");
        assertEquals(server.getBaseUrl() + "web/psms/calendar.html?id=101&isMobile=1", url);
        String page = AppDriver.served(url);
        assertTrue(page, page.contains("客户现场需求调研") && !page.contains("接口联调"));
    }

    private static List<String> titles(List<WeekViewEvent> events) {
        List<String> titles = new ArrayList<String>();
        for (WeekViewEvent e : events) {
            titles.add(e.getName());
        }
        return titles;
    }

    private static ShadowLegacyCanvas draw(View v) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        return Shadow.extract(canvas);
    }

    private static void tap(View v, float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        run(400);
    }
}
