package com.dallalix.kdmoa.activity.common;

import static com.dallalix.kdmoa.AppDriver.follow;
import static com.dallalix.kdmoa.AppDriver.run;
import static com.dallalix.kdmoa.AppDriver.start;
import static com.dallalix.kdmoa.AppDriver.tap;
import static com.dallalix.kdmoa.AppDriver.tapRow;
import static com.dallalix.kdmoa.AppDriver.text;
import static com.dallalix.kdmoa.AppDriver.toastText;
import static com.dallalix.kdmoa.AppDriver.waitForStarted;
import static com.dallalix.kdmoa.AppDriver.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallalix.kdmoa.AppDriver;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.activity.KDDelegate;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.receiver.XinGeMessageReceiver;
import com.dallalix.kdmoa.widget.KSwitchViewYesNo;
import com.dallalix.kdmoa.widget.ges.GestureLockView;
import com.dallalix.kdmoa.widget.update.CommonProgressDialog;
import com.seldavel.util.Util4Des;
import com.seldavel.util.Util4File;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import oaserver.OaServer;

/**
 * The account jobs from the "me" tab and the settings screen, through the real screens and the OA server
 * stand-in: logout, cache, suggestions, about, extension and mobile phone, gesture lock, update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

    private OaServer server;
    private MainHomeTabActivity tabs;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // the user has allowed what the settings screen asks for
        shadowOf(AppDriver.app()).grantPermissions("android.permission.CAMERA",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.stopServer(server);
    }

    /** The "me" tab shows zhangsan; logout clears the saved password, ends the session and opens Login. */
    @Test
    public void meTabShowsUserAndLogsOut() throws Exception {
        SelfInfoActivity me = meTab();
        assertEquals("张三 K0001", text(me, R.id.name));
        assertEquals("软件开发科", text(me, R.id.dept));
        assertEquals("13800138001", text(me, R.id.mobilePhone));
        assertEquals("8001", text(me, R.id.innerPhone));
        final String vkey = app().getUserGroup().getKedaUser().getSessionId();
        File cached = new File(KConstants.PATH_CACHE, "zhangsan/list.cache");
        cached.createNewFile();

        tapRow(me, "退出登录");
        Intent login = waitForStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginActivity.FLAG_LOGOUT, login.getStringExtra("action_flag"));
        assertEquals("", settings().getString("password", null));
        assertFalse("the account's cache is left", cached.getParentFile().exists());
        waitUntil("the server to end the session", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return server.getUsers().sessionUser("zhangsan", vkey) == null;
            }
        });
        LoginActivity form = start(login);
        assertEquals("zhangsan", text(form, R.id.username));
        assertEquals("", text(form, R.id.password));
    }

    /** Settings shows the cache size and clears it; its rows open their screens. */
    @Test
    public void settingsShowsAndClearsCacheAndOpensItsLinks() throws Exception {
        SelfInfoActivity me = meTab();
        // the cache holds one picture of 1.5 MB
        Util4File.deleteAllFile(new File(KConstants.PATH_CACHE));
        File cached = new File(KConstants.PATH_CACHE, "zhangsan/picture.jpg");
        cached.getParentFile().mkdirs();
        RandomAccessFile f = new RandomAccessFile(cached, "rw");
        f.setLength(3 * 512 * 1024);
        f.close();
        tapRow(me, "设置");
        final SettingsActivity settings = follow(SettingsActivity.class);
        assertEquals("张三", text(settings, R.id.currUser));
        waitUntil("the cache size", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return "1.50M".equals(text(settings, R.id.cacheSize));
            }
        });

        tapRow(settings, "清除缓存");
        waitUntil("the cache cleared", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return "清理完毕".equals(toastText());
            }
        });
        assertEquals("0.0M", text(settings, R.id.cacheSize));
        assertFalse(cached.exists());
        assertTrue(new File(KConstants.PATH_CACHE, "zhangsan").isDirectory());

        assertOpens(settings, "意见反馈", SuggestActivity.class);
        assertOpens(settings, "关于", AboutActivity.class);
        assertOpens(settings, "手势密码", GestureLockSwitchActivity.class);
        Intent privacy = assertOpens(settings, "隐私政策", WebViewActivity.class);
        assertEquals("示例移动办公隐私政策", privacy.getStringExtra("title"));
        assertEquals(server.getBaseUrl() + "web/Assets/app/index.html", privacy.getStringExtra("url"));
        assertTrue(AppDriver.served(privacy.getStringExtra("url")).contains("隐私政策"));
        tapRow(settings, "检查更新");
        waitForDialog(server.getData().object("update").getString("updateContent"));
    }

    /** An empty suggestion is refused; a suggestion is kept by the server; a push or a URI shows one read-only. */
    @Test
    public void suggestionIsKeptAndShownReadOnly() throws Exception {
        SuggestActivity sugg = open(settingsFromMeTab(), "意见反馈", SuggestActivity.class);
        tap(sugg, "提 交");
        assertEquals("意见反馈内容不能为空", toastText());

        ((EditText) sugg.findViewById(R.id.sugg)).setText("  希望增加夜间模式  ");
        tap(sugg, "提 交");
        waitFinishing(sugg, "the suggestion sent");
        JSONArray kept = server.getData().list("suggestions");
        assertEquals(1, kept.size());
        JSONObject s = kept.getJSONObject(0);
        assertEquals("zhangsan", s.getString("account"));
        assertEquals("张三", s.getString("name"));
        assertEquals("希望增加夜间模式", s.getString("content"));
        assertEquals("操作成功", toastText());

        // the push about it opens the read-only view
        JSONObject push = new JSONObject();
        push.put("title", "意见反馈");
        push.put("tag", "0004");
        push.put("extras", s.getString("name"));
        push.put("description", s.getString("content"));
        // delivered to the manifest's push receiver as the system would (Robolectric does not register it)
        new XinGeMessageReceiver().onReceive(AppDriver.app(), new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .putExtra("content", "意见反馈").putExtra("custom_content", push.toJSONString()));
        NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            shown = "意见反馈".equals(n.extras.getString(Notification.EXTRA_TITLE)) ? n : shown;
        }
        SuggestReadActivity read = start(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals("希望增加夜间模式", text(read, R.id.sugg));
        assertEquals("张三", text(read, R.id.fromname));

        Intent uri = new Intent(Intent.ACTION_VIEW, Uri.parse("kdmoa://suggest?desc=" + Uri.encode("请修复打卡") + "&name=" + Uri.encode("李四")))
                .setClass(AppDriver.app(), SuggestReadActivity.class);
        read = start(uri);
        assertEquals("请修复打卡", text(read, R.id.sugg));
        assertEquals("李四", text(read, R.id.fromname));
    }

    /** About shows the app's version and the push token. */
    @Test
    public void aboutShowsVersionAndPushToken() throws Exception {
        AboutActivity about = open(settingsFromMeTab(), "关于", AboutActivity.class);
        assertEquals("V " + app().getVersion(), text(about, R.id.ver));
        String token = XGPushConfig.getToken(AppDriver.app());
        assertNotNull(token);
        assertEquals(token, text(about, R.id.push_id));
    }

    /** A new extension number reaches the server, the session and the "me" tab. */
    @Test
    public void extensionNumberIsChanged() throws Exception {
        SelfInfoActivity me = meTab();
        tapRow(me, "分机号");
        ExtensionUpdateActivity ext = follow(ExtensionUpdateActivity.class);
        assertEquals("8001", text(ext, R.id.innerPhone));
        ((EditText) ext.findViewById(R.id.innerPhone)).setText("8123");
        tap(ext, "提 交");
        waitFinishing(ext, "the extension saved");
        assertEquals("操作成功", toastText());
        assertEquals("8123", server.getUsers().find("zhangsan").getString("companyPhone"));
        assertEquals("8123", app().getUserGroup().getKedaUser().getCompanyPhone());
        // back on the tab: the tab host pauses and resumes it
        tabs.getLocalActivityManager().dispatchPause(false);
        tabs.getLocalActivityManager().dispatchResume();
        assertEquals("8123", text(me, R.id.innerPhone));
    }

    /** The bound mobile phone changes with the old phone's code and the new phone's code; a wrong code is refused. */
    @Test
    public void mobilePhoneIsChangedWithCodes() throws Exception {
        SelfInfoActivity me = meTab();
        tapRow(me, "手机号");
        UpdatePhoneActivity phone = follow(UpdatePhoneActivity.class);
        assertEquals("13800138001", text(phone, R.id.mobilePhone));
        tapRow(phone, "更换手机号");

        UntyPhoneActivity old = follow(UntyPhoneActivity.class);
        tap(old, "获取验证码");
        String oldCode = smsTo("13800138001");
        ((EditText) old.findViewById(R.id.unty_check_code)).setText(oldCode);
        tap(old, "下一步");
        BindingCheckPhone bind = follow(BindingCheckPhone.class);
        assertTrue(old.isFinishing());

        ((EditText) bind.findViewById(R.id.bind_mobile_phone)).setText("13900139009");
        tap(bind, "获取验证码");
        String newCode = smsTo("13900139009");
        ((EditText) bind.findViewById(R.id.bind_check_code)).setText(newCode.equals("000000") ? "111111" : "000000");
        tap(bind, "绑 定");
        waitForDialog("验证码错误");
        assertEquals("13800138001", server.getUsers().find("zhangsan").getString("mobilePhone"));

        ((EditText) bind.findViewById(R.id.bind_check_code)).setText(newCode);
        tap(bind, "绑 定");
        waitFinishing(bind, "the new phone bound");
        assertEquals("操作成功", toastText());
        assertEquals("13900139009", server.getUsers().find("zhangsan").getString("mobilePhone"));
        assertEquals("13900139009", app().getUserGroup().getKedaUser().getMobilePhone());
    }

    /**
     * A pattern is drawn twice (too few points or a mismatch refused), switched off and on; after 10 s
     * away the check asks for it, and 5 wrong tries clear it and return to Login.
     */
    @Test
    public void gestureLockIsSetSwitchedAndChecked() throws Exception {
        SettingsActivity settings = settingsFromMeTab();
        tapRow(settings, "手势密码");
        ActivityController<GestureLockSwitchActivity> sw =
                Robolectric.buildActivity(GestureLockSwitchActivity.class, waitForStarted()).setup().visible();
        // no pattern yet: the switch opens the setting screen
        GestureLockSettingActivity set = follow(GestureLockSettingActivity.class);
        draw(set, 0, 1);
        assertEquals("图案个数不能小于三个", text(set, R.id.notice));
        draw(set, 0, 1, 2, 5);
        assertEquals("请再次绘制", text(set, R.id.notice));
        draw(set, 0, 1, 2, 4);
        assertEquals("两次图案不一致，请重新设置", toastText());
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 5);
        assertEquals("设置成功", toastText());
        assertTrue(set.isFinishing());
        assertEquals("0125", Util4Des.decrypt(settings().getString("gestureKey-zhangsan", null), "CHANGEME"));

        KSwitchViewYesNo switchView = (KSwitchViewYesNo) sw.get().findViewById(R.id.switchView);
        toggle(switchView);
        assertEquals(View.GONE, sw.get().findViewById(R.id.set).getVisibility());
        sw.pause();
        assertFalse(settings().getBoolean("isOpenGestureLock-zhangsan", true));
        sw.resume();
        toggle(switchView);
        assertEquals(View.VISIBLE, sw.get().findViewById(R.id.set).getVisibility());
        sw.pause();
        assertTrue(settings().getBoolean("isOpenGestureLock-zhangsan", false));
        assertNull(shadowOf(AppDriver.app()).peekNextStartedActivity());

        // back after 10 s away: the right pattern lets the user in
        GestureLockCheckActivity check = returnAfterTimeAway(sw);
        draw(check, 0, 1, 2, 5);
        assertTrue(check.isFinishing());

        // back again: 5 wrong tries clear the pattern and the password and open Login
        check = returnAfterTimeAway(sw);
        for (int i = 1; i < 5; i++) {
            draw(check, 6, 7, 8);
            assertEquals("密码错误，还可以再试" + (5 - i) + "次。", text(check, R.id.notice));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)); // the pad shows the error, then takes input again
        }
        draw(check, 6, 7, 8);
        assertEquals("错误次数过多，请重新登录。", toastText());
        Intent login = waitForStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(settings().getString("gestureKey-zhangsan", null));
        assertNull(settings().getString("password", null));
    }

    /**
     * A newer version shows a badge and offers the download; UpdateService writes the APK to the APK
     * folder and starts the install. A forced update can't be dismissed.
     */
    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        final SettingsActivity settings = settingsFromMeTab();
        waitUntil("the update badge", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return settings.findViewById(R.id.updateLogo).getVisibility() == View.VISIBLE;
            }
        });
        tapRow(settings, "检查更新");
        String content = server.getData().object("update").getString("updateContent");
        Dialog offer = waitForDialog(content);
        assertTrue(shadowOf(offer).isCancelable());
        tapRow(offer.getWindow().getDecorView(), "立即更新");

        AppDriver.runServices();
        Intent install = waitForStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(KConstants.PATH_APK, "kdmoa.apk");
        assertArrayEquals(Files.readAllBytes(new File(server.getData().getDir(), "web/apk/kdmoa.apk").toPath()),
                Files.readAllBytes(apk.toPath()));

        // a forced update: no way to dismiss the offer
        server.getData().object("update").put("must", 1);
        ShadowDialog.reset();
        tapRow(settings, "检查更新");
        Dialog forced = waitForDialog(content);
        assertFalse(shadowOf(forced).isCancelable());
        assertNull(AppDriver.viewWithText(forced.getWindow().getDecorView(), "以后再说"));
        tapRow(forced.getWindow().getDecorView(), "立即更新");
        waitUntil("the download dialog", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return ShadowDialog.getLatestDialog() instanceof CommonProgressDialog;
            }
        });
        install = waitForStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    // ------------------------------------------------------------------ helpers

    private static KDApplication app() {
        return (KDApplication) AppDriver.app();
    }

    private static android.content.SharedPreferences settings() {
        return AppDriver.app().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** zhangsan logged in, the "me" tab (the 4th tab) shown. */
    private SelfInfoActivity meTab() throws Exception {
        AppDriver.logIn(AppDriver.openLogin(), "zhangsan", "123456");
        tabs = AppDriver.follow(MainHomeTabActivity.class);
        AppDriver.tilesOf(AppDriver.homeOf(tabs));
        // the home tabs offer to set a gesture pattern after the splash; the user backs out of it
        waitForDialog("是否需要设置手势密码？").cancel();
        shadowOf(AppDriver.app()).clearNextStartedActivities();
        ((RadioButton) tabs.findViewById(R.id.radio_button3)).performClick();
        run(100);
        return (SelfInfoActivity) tabs.getLocalActivityManager().getActivity("tab3");
    }

    private SettingsActivity settingsFromMeTab() throws Exception {
        tapRow(meTab(), "设置");
        return follow(SettingsActivity.class);
    }

    private static <T extends android.app.Activity> T open(android.app.Activity from, String row, Class<T> cls)
            throws Exception {
        tapRow(from, row);
        return AppDriver.follow(cls);
    }

    /** Taps the row and returns the intent it started (the screen is not started). */
    private static Intent assertOpens(android.app.Activity from, String row, Class<?> cls) throws Exception {
        tapRow(from, row);
        Intent next = waitForStarted();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void waitFinishing(final android.app.Activity a, String what) throws InterruptedException {
        waitUntil(what, new BooleanSupplier() {
            public boolean getAsBoolean() {
                return a.isFinishing();
            }
        });
    }

    /** The shown dialog with the given message. */
    private static Dialog waitForDialog(final String message) throws InterruptedException {
        waitUntil("a dialog \"" + message + "\"", new BooleanSupplier() {
            public boolean getAsBoolean() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.message) != null
                        && message.equals(((TextView) d.findViewById(R.id.message)).getText().toString());
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The last SMS code the server sent to the phone. */
    private String smsTo(final String phone) throws InterruptedException {
        waitUntil("the SMS code to " + phone, new BooleanSupplier() {
            public boolean getAsBoolean() {
                return server.lastCheckCode(phone) != null;
            }
        });
        return server.lastCheckCode(phone);
    }

    /** Draws a pattern over the 3x3 pad (points 0-8, row by row) with one finger. */
    private static void draw(android.app.Activity a, int... points) throws InterruptedException {
        GestureLockView pad = (GestureLockView) a.findViewById(R.id.gestureLockView);
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        float left = (pad.getWidth() - cell * 3) / 2;
        float top = (pad.getHeight() - cell * 3) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            float x = left + cell * (points[i] % 3) + cell / 2;
            float y = top + cell * (points[i] / 3) + cell / 2;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == points.length - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        run(50);
    }

    /** A tap on the switch; waits for its slide to end. */
    private static void toggle(KSwitchViewYesNo s) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        run(500);
    }

    /**
     * The screen goes off, more than the code's 10 s pass (the time recorded at screen-off is moved back),
     * and the user comes back to the screen: the check screen it opens.
     */
    private static GestureLockCheckActivity returnAfterTimeAway(ActivityController<?> screen) throws Exception {
        screen.pause();
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        run(100);
        Field away = KDDelegate.class.getDeclaredField("goBackgroundTime");
        away.setAccessible(true);
        assertTrue("screen-off not recorded", away.getLong(null) > 0);
        away.setLong(null, away.getLong(null) - 11000);
        screen.resume();
        return AppDriver.follow(GestureLockCheckActivity.class);
    }
}
