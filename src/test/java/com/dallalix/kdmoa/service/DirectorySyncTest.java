package com.dallalix.kdmoa.service;

import static com.dallalix.kdmoa.AppDriver.app;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oaserver.OaServer;

/** The offline directory: InitService, started by the app, fills kd_db_295.db; the next sync takes only what changed. */
@RunWith(RobolectricTestRunner.class)
public class DirectorySyncTest {

    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer(); // runs the InitService that KDApplication started
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
    }

    @Test
    public void syncFillsDirectoryThenTakesOnlyChanges() throws Exception {
        waitUntil("the first sync", () -> count("t_users") == server.getData().list("users").size()
                && count("t_depts") == 9 && deptVer() == 1);
        assertEquals("张三", name("zhangsan"));
        assertEquals("010201", query("SELECT deptCode FROM t_users WHERE account = ?", "zhangsan"));

        // a local row the server does not change again stays as it is; a changed and a new user come in
        ContentValues local = new ContentValues();
        local.put("name", "李四(本地)");
        db().update("t_users", local, "account = ?", new String[] {"lisi"});
        server.getUsers().find("wangwu").put("mobilePhone", "13700137999");
        server.getUsers().find("wangwu").put("lastUpdateTime", "2024-06-01 09:00:00");
        JSONObject sun = new JSONObject(true);
        sun.putAll(server.getUsers().find("zhaoliu"));
        sun.put("account", "sunqi");
        sun.put("pk", "U0099");
        sun.put("name", "孙七");
        sun.put("lastUpdateTime", "2024-06-02 09:00:00");
        server.getData().list("users").add(sun);
        JSONObject depts = server.getData().object("depts");
        depts.put("ver", 2);
        JSONObject dept = new JSONObject(true);
        dept.putAll(depts.getJSONArray("list").getJSONObject(8));
        dept.put("code", "010302");
        dept.put("name", "出纳科");
        depts.getJSONArray("list").add(dept);

        app().startService(new Intent(app(), InitService.class));
        AppDriver.runServices();
        waitUntil("the second sync", () -> deptVer() == 2 && "孙七".equals(name("sunqi")));
        assertEquals(5, count("t_users"));
        assertEquals("13700137999", query("SELECT mobilePhone FROM t_users WHERE account = ?", "wangwu"));
        assertEquals("李四(本地)", name("lisi"));
        assertEquals(10, count("t_depts"));
    }

    private static SQLiteDatabase db() {
        return SQLiteDatabase.openDatabase(app().getDatabasePath("kd_db_295.db").getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    private static int deptVer() {
        return app().getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("deptVer", 0);
    }

    private static int count(String table) {
        return Integer.parseInt(query("SELECT count(*) FROM " + table));
    }

    private static String name(String account) {
        return query("SELECT name FROM t_users WHERE account = ?", account);
    }

    private static String query(String sql, String... args) {
        if (!app().getDatabasePath("kd_db_295.db").exists()) {
            return "0";
        }
        Cursor c = db().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
