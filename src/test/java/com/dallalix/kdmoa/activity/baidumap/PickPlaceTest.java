package com.dallalix.kdmoa.activity.baidumap;

import static com.dallalix.kdmoa.AppDriver.text;
import static com.dallalix.kdmoa.AppDriver.viewWithText;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.attendance.AttendanceCardingActivity;
import com.dallalix.kdmoa.activity.common.MainHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import oaserver.OaServer;

/** Picking the place of a field punch near the current position, through the map picker and its nearby search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PickPlaceTest {

    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
    }

    /** The picker lists the places within the field rule's range; one found by name becomes the punch's place. */
    @Test
    public void pickPlaceNearTheCurrentPosition() throws Exception {
        MainHomeActivity home = AppDriver.logInHome("zhangsan");
        AppDriver.tapTile(home, "考勤打卡");
        final AttendanceCardingActivity page = AppDriver.follow(AttendanceCardingActivity.class);
        page.findViewById(R.id.clock_in_field).performClick();
        waitUntil("the position", () -> page.findViewById(R.id.field_card_location) != null
                && "天安门".equals(text(page, R.id.field_card_location)));

        page.findViewById(R.id.field_relocation).performClick();
        Intent pick = AppDriver.waitForStarted();
        LocationDemo picker = AppDriver.start(pick);
        final View places = picker.findViewById(R.id.placeRecycler);
        waitUntil("the nearby places", () -> viewWithText(places, "故宫博物院") != null);
        assertNotNull(viewWithText(places, "天安门"));
        assertNull(viewWithText(places, "北京西站"));

        picker.searchNearby(null);
        Intent searchIntent = AppDriver.waitForStarted();
        final LocationSearchByNearActivity search = AppDriver.start(searchIntent);
        ((TextView) search.findViewById(R.id.location_search_text)).setText("博物");
        final RecyclerView found = search.findViewById(R.id.location_select_map_recycle);
        waitUntil("the places found", () -> found.getAdapter().getItemCount() == 2);
        assertNotNull(viewWithText(found, "北京市东城区东长安街16号"));
        View row = viewWithText(found, "国家博物馆");
        while (row.getParent() != found) {
            row = (View) row.getParent();
        }
        row.performClick();
        waitUntil("the search to close", search::isFinishing);
        shadowOf(picker).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        assertEquals("国家博物馆", text(page, R.id.field_card_location));
        page.findViewById(R.id.field_card_edit_intent).performClick();
        Activity edit = AppDriver.start(AppDriver.waitForStarted());
        assertEquals("国家博物馆", text(edit, R.id.location_name));
    }
}
