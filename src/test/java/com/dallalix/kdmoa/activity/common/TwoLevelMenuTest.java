package com.dallalix.kdmoa.activity.common;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.tapTile;
import static com.dallalix.kdmoa.AppDriver.viewWithText;
import static com.dallalix.kdmoa.AppDriver.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.OrderDinnerActivity;
import com.dallalix.kdmoa.activity.ehr.MyEhrExceptionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import oaserver.OaServer;

/** Two-level menus: a level tile lists the menu config the login saved and opens the entry tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TwoLevelMenuTest {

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
    public void levelTilesListTheirMenusAndOpenTheEntryTapped() throws Exception {
        MainHomeActivity home = AppDriver.logInHome("zhangsan");

        tapTile(home, "人事服务"); // LevelType:: — a grid of icons
        TwoLevelShowActivity grid = follow(TwoLevelShowActivity.class);
        assertEquals("人事服务", ((TextView) grid.findViewById(R.id.titleshow)).getText().toString());
        assertEquals(serverMenu(18), shown(grid, R.id.two_level_Recyclerview, R.id.gridname));
        AppDriver.tapRow(grid, "我的异常");
        assertEquals(MyEhrExceptionActivity.class.getName(), waitForStarted().getComponent().getClassName());

        tapTile(home, "办公服务"); // ExtendLevelType:: — a list of rows
        TwoLevelListMenuActivity list = follow(TwoLevelListMenuActivity.class);
        assertEquals("办公服务", ((TextView) list.findViewById(R.id.titleshow)).getText().toString());
        assertEquals(serverMenu(19), shown(list, R.id.MotivationRecyclerview, R.id.two_level_title));
        AppDriver.tapRow(list, "订餐");
        Intent next = waitForStarted();
        assertEquals(OrderDinnerActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Names of the server's menu entries under a level tile that zhangsan (every module) sees. */
    private List<String> serverMenu(long parentId) {
        List<String> names = new ArrayList<String>();
        for (Object o : server.getData().list("menu_config")) {
            JSONObject m = (JSONObject) o;
            if (m.getLongValue("parentId") == parentId) {
                names.add(m.getString("gridName"));
            }
        }
        return names;
    }

    private static List<String> shown(Activity a, int listId, int textId) {
        RecyclerView list = (RecyclerView) a.findViewById(listId);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    /** Taps the row or cell that shows the text. */
}
