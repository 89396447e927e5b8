package com.dallalix.kdmoa.activity.common;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.homeOf;
import static com.dallalix.kdmoa.AppDriver.logIn;
import static com.dallalix.kdmoa.AppDriver.openLogin;
import static com.dallalix.kdmoa.AppDriver.run;
import static com.dallalix.kdmoa.AppDriver.start;
import static com.dallalix.kdmoa.AppDriver.tap;
import static com.dallalix.kdmoa.AppDriver.tapTile;
import static com.dallalix.kdmoa.AppDriver.tilesOf;
import static com.dallalix.kdmoa.AppDriver.waitForStarted;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.ShadowDeviceSecureSettings;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.bean.common.AppGrid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import oaserver.OaServer;

/**
 * The start jobs through the real screens and the OA server stand-in: log in, wrong password, empty
 * fields, binding a new account, auto-login with saved credentials, session timeout, home tiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartJobsTest {

    private OaServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
    }

    /** zhangsan logs in and reaches the home grid showing the server's tiles and to-do count. */
    @Test
    public void logInReachesHomeGrid() throws Exception {
        logIn(openLogin(), "zhangsan", "123456");
        MainHomeActivity home = homeOf(follow(MainHomeTabActivity.class));
        GridView grid = tilesOf(home);

        assertEquals(serverTileNames("zhangsan"), tileNames(grid));
        assertEquals(21, grid.getAdapter().getCount());
        String todos = String.valueOf(server.getData().list("todos").stream()
                .filter(t -> "zhangsan".equals(((JSONObject) t).getString("account"))
                        && "open".equals(((JSONObject) t).getString("status"))).count());
        assertEquals(todos, ((TextView) home.findViewById(R.id.todoCount)).getText().toString());
        assertEquals("zhangsan", app().getUserGroup().getKedaUser().getAccount());
    }

    /** A wrong password shows the server's message and stays on Login. */
    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity login = openLogin();
        logIn(login, "zhangsan", "654321");
        waitUntil("an alert", new BooleanSupplier() {
            public boolean getAsBoolean() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.message) != null;
            }
        });

        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) alert.findViewById(R.id.title)).getText().toString());
        // sid 4 (wrong account or password): the server's text is the protocol's text for sid 4
        assertEquals("用户名密码错误,请重新登录", ((TextView) alert.findViewById(R.id.message)).getText().toString());
        assertStaysOnLogin(login);
    }

    /** An empty account or password is refused before any request reaches the server. */
    @Test
    public void emptyAccountOrPasswordIsRefusedLocally() throws Exception {
        // Had the app sent these, the server would have let them in (and noted lastLoginTime).
        JSONObject zhangsan = server.getUsers().find("zhangsan");
        zhangsan.put("password", "");
        JSONObject blank = new JSONObject();
        blank.put("account", "");
        blank.put("password", "123456");
        blank.put("bind", true);
        server.getData().list("users").add(blank);

        LoginActivity login = openLogin();
        logIn(login, "zhangsan", "");
        assertEquals(login.getString(R.string.tips_uname_pass_null), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        logIn(login, "", "123456");
        assertEquals(login.getString(R.string.tips_uname_pass_null), ShadowToast.getTextOfLatestToast());

        run(1000);
        assertNull(zhangsan.get("lastLoginTime"));
        assertNull(blank.get("lastLoginTime"));
        assertStaysOnLogin(login);
    }

    /** lisi (not bound) goes to Bind; the SMS code binds the phone and opens the home tabs. */
    @Test
    public void unboundAccountBindsWithSmsCode() throws Exception {
        logIn(openLogin(), "lisi", "123456");
        final BindActivity bind = follow(BindActivity.class);
        assertEquals("139*****002", ((TextView) bind.findViewById(R.id.phoneNum)).getText().toString());

        tap(bind, "获取");
        waitUntil("the SMS code", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return server.lastCheckCode("lisi") != null;
            }
        });
        ((EditText) bind.findViewById(R.id.code)).setText(server.lastCheckCode("lisi"));
        tap(bind, "绑 定");

        follow(MainHomeTabActivity.class);
        assertTrue(bind.isFinishing());
        assertTrue(server.getUsers().find("lisi").getBooleanValue("bind"));
    }

    /** Saved credentials log in by themselves on the next start. */
    @Test
    public void savedCredentialsLogInOnNextStart() throws Exception {
        logIn(openLogin(), "zhangsan", "123456");
        Intent home = waitForStarted();
        assertEquals(MainHomeTabActivity.class.getName(), home.getComponent().getClassName());
        String firstSession = app().getUserGroup().getKedaUser().getSessionId();

        LoginActivity again = start(AppDriver.launcherIntent());
        assertEquals("zhangsan", ((EditText) again.findViewById(R.id.username)).getText().toString());
        follow(MainHomeTabActivity.class);
        assertNotEquals("a new login", firstSession, app().getUserGroup().getKedaUser().getSessionId());
    }

    /** A session-timeout reply (sid 3) returns to Login with action_flag FromTimeout. */
    @Test
    public void sessionTimeoutReturnsToLogin() throws Exception {
        logIn(openLogin(), "zhangsan", "123456");
        waitForStarted();
        // the server ends the session; the home screen then asks for its notice
        assertNotNull(app().getUserGroup());
        server.getUsers().closeSession(app().getUserGroup().getKedaUser().getSessionId());
        start(MainHomeTabActivity.class);

        Intent back = waitForStarted();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(LoginActivity.FLAG_TIMEOUT, back.getStringExtra("action_flag"));
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());

        // the login form waits for the user: no auto-login though credentials are saved
        LoginActivity login = start(back);
        assertEquals(View.GONE, login.findViewById(R.id.loadingDefault).getVisibility());
        assertStaysOnLogin(login);
    }

    /** A home tile opens the screen IntentActivity routes it to; an unknown target says 敬请期待. */
    @Test
    public void homeTileOpensItsScreen() throws Exception {
        JSONObject unknown = new JSONObject();
        unknown.put("id", 90);
        unknown.put("gridName", "新功能");
        unknown.put("iconSrc", "");
        unknown.put("target", "TARGET_NOT_YET");
        unknown.put("sticky", false);
        unknown.put("seq", 90);
        server.getData().list("grids").add(unknown);

        logIn(openLogin(), "zhangsan", "123456");
        MainHomeActivity home = homeOf(follow(MainHomeTabActivity.class));
        ShadowToast.reset();
        shadowOf(AppDriver.app()).clearNextStartedActivities();
        // the user has allowed what the settings screen asks for
        shadowOf(AppDriver.app()).grantPermissions("android.permission.CAMERA",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");

        tapTile(home, "设置");
        SettingsActivity settings = follow(SettingsActivity.class);
        assertFalse(settings.isFinishing());

        tapTile(home, "新功能");
        run(300);
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(AppDriver.app()).peekNextStartedActivity());
    }

    /** The MES tile opens its page in the web view with the login cookies (account, device, authentication). */
    @Test
    public void mesTileOpensItsPageWithLoginCookies() throws Exception {
        MainHomeActivity home = AppDriver.logInHome("zhangsan");
        assertEquals(ShadowDeviceSecureSettings.ANDROID_ID, app().getUserGroup().getKedaUser().getDev().getDevId());

        tapTile(home, "MES");
        WebViewActivity web = follow(WebViewActivity.class);
        String url = server.getBaseUrl() + "web/mes/index.html";
        assertEquals(url, shadowOf(web.getWebView()).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(url);
        assertNotNull(cookies);
        assertTrue(cookies, cookies.contains("Account=") && cookies.contains("Dev=") && cookies.contains("Authentication="));
    }

    // ------------------------------------------------------------------ helpers

    private static KDApplication app() {
        return (KDApplication) AppDriver.app();
    }

    private static void assertStaysOnLogin(LoginActivity login) throws Exception {
        run(500);
        assertNull("the app left Login", shadowOf(AppDriver.app()).peekNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(app().getUserGroup());
    }

    /** Names of the server's tiles the user may see, in the server's order. */
    private List<String> serverTileNames(String account) {
        JSONArray modules = server.getUsers().find(account).getJSONArray("modules");
        List<String> names = new ArrayList<String>();
        for (Object o : server.getData().list("grids")) {
            JSONObject g = (JSONObject) o;
            if (g.getString("module") == null || modules.contains(g.getString("module"))) {
                names.add(g.getString("gridName"));
            }
        }
        return names;
    }

    private static List<String> tileNames(GridView grid) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((AppGrid) adapter.getItem(i)).getGridName());
        }
        return names;
    }
}
