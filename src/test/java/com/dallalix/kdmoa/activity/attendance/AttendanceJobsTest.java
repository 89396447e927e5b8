package com.dallalix.kdmoa.activity.attendance;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.text;
import static com.dallalix.kdmoa.AppDriver.viewWithText;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.MainHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import oaserver.OaServer;

/**
 * The attendance jobs from the tile through the real screens and the OA server stand-in: a station
 * punch inside and outside the range, a punch from an emulator, a field punch with photo, the
 * history calendar and a person in charge's statistics over punches stored on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AttendanceJobsTest {

    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
        System.clearProperty("kdmoa.location.lat");
        System.clearProperty("kdmoa.location.lon");
    }

    /** The punch page of zhangsan's attendance tile (its station tab shown first). */
    private AttendanceCardingActivity openPunchPage() throws Exception {
        MainHomeActivity home = AppDriver.logInHome("zhangsan");
        AppDriver.tapTile(home, "考勤打卡");
        return follow(AttendanceCardingActivity.class);
    }

    private JSONArray punches() {
        return server.getData().object("attendance").getJSONArray("punches");
    }

    /** Inside the range of 集团总部大楼 the punch is recorded and still shows back on the station tab. */
    @Test
    public void stationPunchInsideRangeIsRecordedAndShowsOnReturn() throws Exception {
        final AttendanceCardingActivity page = openPunchPage();
        waitUntil("the punch button", () -> page.findViewById(R.id.station_carding_image).isEnabled());
        assertEquals("集团总部大楼", text(page, R.id.station_carding_location));
        int before = punches().size();

        page.findViewById(R.id.station_carding_image).performClick();
        waitUntil("the punch", () -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject punch = punches().getJSONObject(before);
        assertEquals("K0001", punch.getString("empCode"));
        assertEquals(0, punch.getIntValue("signType"));
        assertEquals("集团总部大楼", punch.getString("signAddress"));
        String time = punch.getString("signDate").substring(11);
        assertEquals(time, text(page, R.id.begin_time_show_01));

        page.findViewById(R.id.clock_in_field).performClick();
        AppDriver.run(300);
        page.findViewById(R.id.clock_in_station).performClick();
        AppDriver.run(300);
        assertEquals(time, text(page, R.id.begin_time_show_01));
    }

    /** Far from both locations the punch button stays off and nothing reaches the server. */
    @Test
    public void stationPunchOutsideRangeIsRefused() throws Exception {
        System.setProperty("kdmoa.location.lat", "39.9990");
        System.setProperty("kdmoa.location.lon", "116.4800");
        final AttendanceCardingActivity page = openPunchPage();
        waitUntil("the range check", () -> page.getString(R.string.its_already_no_in_the_punch_range)
                .equals(text(page, R.id.isInstationLoc)));
        int before = punches().size();

        assertFalse(page.findViewById(R.id.station_carding_image).isEnabled());
        assertEquals(page.getString(R.string.no_punch_the_clock), text(page, R.id.btn_station_card));
        AppDriver.run(300);
        assertEquals(before, punches().size());
    }

    /** With the switches on, a device without light sensor or Bluetooth is refused with the code's message. */
    @Test
    public void emulatorPunchIsRefusedWithIntegritySwitchOn() throws Exception {
        SensorManager sensors = (SensorManager) AppDriver.app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).removeSensor(sensors.getDefaultSensor(Sensor.TYPE_LIGHT));
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        final AttendanceCardingActivity page = openPunchPage();
        waitUntil("the punch button", () -> page.findViewById(R.id.station_carding_image).isEnabled());
        int before = punches().size();

        page.findViewById(R.id.station_carding_image).performClick();
        assertEquals("请不要用该终端打卡", ShadowToast.getTextOfLatestToast());
        AppDriver.run(300);
        assertEquals(before, punches().size());
        assertEquals("", text(page, R.id.begin_time_show_01));
    }

    /** A field punch with photo and remark is recorded and listed in today's field records and their pages. */
    @Test
    public void fieldPunchWithPhotoAndRemarkIsListed() throws Exception {
        final AttendanceCardingActivity page = openPunchPage();
        page.findViewById(R.id.clock_in_field).performClick();
        waitUntil("the position", () -> "天安门".equals(text(page, R.id.field_card_location)));
        page.findViewById(R.id.field_card_edit_intent).performClick();
        Intent editIntent = AppDriver.waitForStarted();
        FieldCardingEditActivity edit = AppDriver.start(editIntent);
        assertEquals("天安门", text(edit, R.id.location_name));

        ((TextView) edit.findViewById(R.id.field_card_remark)).setText("客户现场巡检");
        edit.findViewById(R.id.intent_photo).performClick();
        Intent camera = AppDriver.waitForStarted();
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = edit.getContentResolver().openOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        int before = punches().size();
        edit.findViewById(R.id.field_card_sub).performClick();
        waitUntil("the punch", edit::isFinishing);
        shadowOf(page).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        JSONObject punch = punches().getJSONObject(before);
        assertEquals(1, punch.getIntValue("signType"));
        assertEquals(21, punch.getIntValue("ruleId"));
        assertEquals("客户现场巡检", punch.getString("remark"));
        assertEquals("天安门", punch.getString("signAddress"));
        String pic = punch.getString("picPath");
        assertTrue(server.getUpload(pic.substring(pic.lastIndexOf('_') + 1)).bytes.length > 0);
        final RecyclerView list = page.findViewById(R.id.field_card_recycle);
        waitUntil("the field record", () -> viewWithText(list, "天安门") != null);
        assertNotNull(viewWithText(list, punch.getString("signDate").substring(11)));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        final WQCardListActivity cards = follow(WQCardListActivity.class);
        waitUntil("the record's page", () -> viewWithText(cards.getWindow().getDecorView(), "客户现场巡检") != null);
        assertEquals("我的外勤打卡详情", text(cards, R.id.title_show));
    }

    /** The month grid marks the days with punches; today's list shows the late station punch and the field punch. */
    @Test
    public void historyCalendarShowsTheMonthsPunches() throws Exception {
        String first = today.substring(0, 8) + "01";
        stored("K0001", 0, today + " 09:20:00", "集团总部大楼");
        stored("K0001", 1, today + " 11:00:00", "国家博物馆");
        stored("K0001", 1, first + " 10:00:00", "故宫博物院");
        AttendanceCardingActivity page = openPunchPage();
        page.findViewById(R.id.intent_my_history).performClick();
        final MyHistoryActivity history = follow(MyHistoryActivity.class);
        final View list = history.findViewById(R.id.show_select_date_recycle);
        waitUntil("today's records", () -> viewWithText(list, "国家博物馆") != null);

        assertEquals(first.equals(today) ? 1 : 2, marks(history.findViewById(R.id.calendarwidget)));
        assertEquals("迟到", ((TextView) history.findViewById(R.id.history_error_text)).getText().toString());
        assertNotNull(viewWithText(list, "上班打卡 09:20:00"));
        assertNotNull(viewWithText(list, "集团总部大楼"));
        assertNotNull(viewWithText(list, "下班未打卡"));
        assertNotNull(viewWithText(list, "11:00:00"));
    }

    /**
     * zhangsan, in charge of 软件开发科, sees today's gauge and people (his field punch normal, 王五
     * without punches not), the absence list and the field statistics (王五 未打卡), and opens 王五's history.
     */
    @Test
    public void personInChargeSeesStatisticsListsAndHistory() throws Exception {
        stored("K0001", 1, today + " 10:00:00", "国家博物馆");
        AttendanceCardingActivity page = openPunchPage();
        ((ViewPager) page.findViewById(R.id.vp_2)).setCurrentItem(1);
        final RecyclerView normal = page.findViewById(R.id.show_select_date_recycle);
        final RecyclerView absent = page.findViewById(R.id.show_select_date_recycle_error);
        waitUntil("the statistics", () -> viewWithText(normal, "张三") != null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.semicircleView).getVisibility());
        assertEquals(1, normal.getAdapter().getItemCount());
        assertEquals(1, absent.getAdapter().getItemCount());

        page.findViewById(R.id.semicircleView).performClick();
        final FieldCardListActivity absence = follow(FieldCardListActivity.class);
        waitUntil("the absence list", () -> viewWithText(absence.getWindow().getDecorView(), "王五(K0003)") != null);
        assertEquals(today + "的上下班统计", text(absence, R.id.field_card_list_title));
        assertEquals("未打卡", text(absence, R.id.error_show));
        assertEquals("上班未打卡 - 下班未打卡", text(absence, R.id.sign_time));
        ((RecyclerView) absence.findViewById(R.id.field_card_list_recyclerview))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        final MyOtherHistoryActivity other = follow(MyOtherHistoryActivity.class);
        assertEquals("王五的打卡记录", text(other, R.id.show_my_history));
        waitUntil("王五's day", () -> viewWithText(other.findViewById(R.id.show_select_date_recycle), "上班未打卡") != null);
        assertEquals("未打卡", text(other, R.id.history_error_text));

        page.findViewById(R.id.more_person_list).performClick();
        final FieldNormalAndErrorlActivity lists = follow(FieldNormalAndErrorlActivity.class);
        final View normalList = lists.findViewById(R.id.field_card_list_normal_recyclerview);
        waitUntil("the normal list", () -> viewWithText(normalList, "张三(K0001)") != null);
        assertEquals("正常", text(lists, R.id.style_show));
        assertEquals(1, ((RecyclerView) normalList).getAdapter().getItemCount());
        AppDriver.tapRow(lists.findViewById(R.id.tab_show_normal_error_child), "异常");
        final View absentList = lists.findViewById(R.id.field_card_list_absence_recyclerview);
        waitUntil("the absence list", () -> viewWithText(absentList, "王五(K0003)") != null);
        assertNotNull(viewWithText(absentList, "未打卡"));
    }

    /** The help image opens the punch help page on the server. */
    @Test
    public void helpImageOpensThePunchHelp() throws Exception {
        AttendanceCardingActivity page = openPunchPage();
        page.findViewById(R.id.help_image).performClick();
        String url = AppDriver.waitForStarted().getStringExtra("url");
        assertEquals(server.getBaseUrl() + "web/confluence/x/n5olB", url);
        assertTrue(AppDriver.served(url).contains("移动考勤帮助文档"));
    }

    /** With the light-sensor switch (10001) off the device is judged by its own build: an x86 one is refused, a phone punches. */
    @Test
    public void deviceCheckJudgesTheDevicesOwnBuild() throws Exception {
        for (Object o : server.getUsers().find("zhangsan").getJSONObject("group").getJSONArray("kSwitchConfigList")) {
            if ("10001".equals(((JSONObject) o).getString("switch_scode"))) {
                ((JSONObject) o).put("is_open", 0);
            }
        }
        final AttendanceCardingActivity page = openPunchPage();
        waitUntil("the punch button", () -> page.findViewById(R.id.station_carding_image).isEnabled());
        int before = punches().size();
        ShadowBuild.setSupportedAbis(new String[] {"x86_64"});
        page.findViewById(R.id.station_carding_image).performClick();
        assertEquals("请不要用该终端打卡", ShadowToast.getTextOfLatestToast());
        assertEquals(before, punches().size());

        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a", "armeabi-v7a"});
        AppDriver.run(1600); // the button takes one tap in 1.5 s
        page.findViewById(R.id.station_carding_image).performClick();
        waitUntil("the punch", () -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, punches().size());
    }

    /** A punch kept on the server. */
    private void stored(String empCode, int signType, String signDate, String place) {
        JSONObject p = new JSONObject();
        p.put("id", 900 + punches().size());
        p.put("empCode", empCode);
        p.put("signType", signType);
        p.put("ruleId", signType == 0 ? 11 : 21);
        p.put("signDate", signDate);
        p.put("signAddress", place);
        p.put("signLatitude", "39.9087");
        p.put("signLongitude", "116.3975");
        p.put("picPath", server.getBaseUrl() + "web/attendance/noneAttachment.png");
        punches().add(p);
    }

    /** The day marks shown on the month grid. */
    private static int marks(View v) {
        int n = "mark".equals(v.getTag()) && v.getVisibility() == View.VISIBLE ? 1 : 0;
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += marks(((ViewGroup) v).getChildAt(i));
            }
        }
        return n;
    }

    /** The text of the view with the id on the activity's screen, null while there is none. */
}
