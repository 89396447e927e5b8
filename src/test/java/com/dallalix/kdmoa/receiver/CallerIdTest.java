package com.dallalix.kdmoa.receiver;

import static com.dallalix.kdmoa.AppDriver.app;
import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.run;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.Identcall.GuidanceNotesActivity;
import com.dallalix.kdmoa.activity.common.MainHomeTabActivity;
import com.dallalix.kdmoa.activity.contacts.ContactsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import oaserver.OaServer;

/** Caller ID: a ringing number found in the synced directory shows the overlay with name and department. */
@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {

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
    public void knownRingingNumberShowsCallerUnknownShowsNone() throws Exception {
        // the guidance screen, from the contacts tab, tells whether the overlay may be shown
        ShadowSettings.setCanDrawOverlays(true);
        AppDriver.logIn(AppDriver.openLogin(), "zhangsan", "123456");
        MainHomeTabActivity tabs = follow(MainHomeTabActivity.class);
        tabs.findViewById(R.id.radio_button2).performClick();
        ContactsActivity contacts = (ContactsActivity) tabs.getLocalActivityManager().getActivity("tab2");
        AppDriver.tap(contacts, "来电识别");
        GuidanceNotesActivity guide = follow(GuidanceNotesActivity.class);
        assertEquals("悬浮窗权限：已开启", ((TextView) guide.findViewById(R.id.overlayState)).getText().toString());
        waitUntil("the synced directory", () -> users() == server.getData().list("users").size());

        JSONObject wangwu = server.getUsers().find("wangwu");
        phone(TelephonyManager.CALL_STATE_RINGING, wangwu.getString("mobilePhone"));
        waitUntil("the caller", () -> overlay() != null
                && overlay().findViewById(R.id.overlay_loading_layout).getVisibility() == View.GONE);
        assertEquals("王五 集团总部信息技术部", ((TextView) overlay().findViewById(R.id.overlay_code_show)).getText().toString());
        phone(TelephonyManager.CALL_STATE_IDLE, null);
        assertNull(overlay());

        phone(TelephonyManager.CALL_STATE_RINGING, "13912345678");
        waitUntil("the lookup", () -> overlay() != null
                && overlay().findViewById(R.id.overlay_loading_layout).getVisibility() == View.GONE);
        assertEquals(View.GONE, overlay().findViewById(R.id.show_phone).getVisibility());
        phone(TelephonyManager.CALL_STATE_IDLE, null);
        assertNull(overlay());
    }

    /** The phone changes state; the system tells the manifest's PHONE_STATE receivers. */
    private static void phone(int state, String number) throws Exception {
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(state, number);
        AppDriver.broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number)
                .putExtra(TelephonyManager.EXTRA_STATE, state == TelephonyManager.CALL_STATE_IDLE
                        ? TelephonyManager.EXTRA_STATE_IDLE : TelephonyManager.EXTRA_STATE_RINGING));
        run(300);
    }

    /** The caller-ID window on the screen, or null. */
    private static View overlay() {
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        List<View> views = wm.getViews();
        for (View v : views) {
            if (v.findViewById(R.id.overlay_code_show) != null) {
                return v;
            }
        }
        return null;
    }

    private static long users() {
        if (!app().getDatabasePath("kd_db_295.db").exists()) {
            return 0;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("kd_db_295.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, "t_users");
        } finally {
            db.close();
        }
    }
}
