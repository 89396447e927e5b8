package com.dallalix.kdmoa;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dallalix.kdmoa.activity.common.LoginActivity;
import com.dallalix.kdmoa.activity.common.MainHomeActivity;
import com.dallalix.kdmoa.activity.common.MainHomeTabActivity;
import com.dallalix.kdmoa.activity.todo.TodoListActivity;
import com.dallalix.kdmoa.bean.common.AppGrid;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KTestHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldavel.util.Util4File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import oaserver.OaServer;
import oaserver.Wire;

/**
 * Drives the app in Robolectric tests the way a device would: starts the OA server stand-in and
 * points the app at it, starts the screens the app asks for (Robolectric only records them), and
 * lets the app work (real time for its background threads, the paused main looper idled between naps).
 */
public final class AppDriver {

    /** Longest wait for the app to get somewhere. */
    public static final long TIMEOUT_MS = 20000;
    private static final long STEP_MS = 100;

    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The server on a free loopback port, the app pointed at it (the outside hosts of its web pages at the
     * server's pages), the login screen's permissions granted.
     */
    public static OaServer startServer() throws IOException, ClassNotFoundException {
        OaServer server = OaServer.start(0);
        KTestHelper.changeServiceUrl(server.getBaseUrl());
        KConstants.SERVER_OA_PRODUCT = KConstants.SERVER_OAS_PRODUCT = KConstants.SERVER_OA_TEST = KConstants.SERVER_DOC
                = KConstants.SERVER_APP_VENDOR = server.getBaseUrl() + "web/";
        // the device's external storage is the one the app's folders (KConstants, made once per run) lie on
        ShadowEnvironment.setExternalStorageDirectory(new File(KConstants.PATH_ROOT).getParentFile().toPath());
        // a new device: nothing left there by an earlier test; the folders the app made at its start stay
        for (String dir : new String[] {KConstants.PATH_APK, KConstants.PATH_CACHE}) {
            Util4File.deleteAllFile(new File(dir));
            new File(dir).mkdirs();
        }
        // the user allows the permissions the login screen asks for
        shadowOf(app()).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_CALL_LOG");
        givePhoneDevice();
        runServices();
        return server;
    }

    /** Runs the services the app has started (Robolectric only records them), as the system would. */
    @SuppressWarnings("unchecked")
    public static void runServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    /** Starts the launcher and waits for the splash to give way to the login form. */
    public static LoginActivity openLogin() throws Exception {
        final LoginActivity login = start(launcherIntent());
        waitUntil("the login form", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return login.findViewById(R.id.loadingDefault).getVisibility() == View.GONE;
            }
        });
        return login;
    }

    /** Types the account and password and taps 登 录. */
    public static void logIn(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        tap(login, "登 录");
    }

    /** Logs in as a seeded user (password 123456) and returns the home grid once its tiles are in. */
    public static MainHomeActivity logInHome(String account) throws Exception {
        return homeOf(logInTabs(account));
    }

    /** The first tab of the home tabs. */
    public static MainHomeActivity homeOf(MainHomeTabActivity tabs) {
        Object first = tabs.getLocalActivityManager().getActivity("tab0");
        assertTrue("first tab is " + first, first instanceof MainHomeActivity);
        return (MainHomeActivity) first;
    }

    /** The home grid, once the server's tiles are in. */
    public static GridView tilesOf(MainHomeActivity home) throws Exception {
        final GridView grid = (GridView) home.findViewById(R.id.homeGrid);
        waitUntil("the home tiles", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return grid.getAdapter().getCount() > 0;
            }
        });
        return grid;
    }

    /** Taps the home tile with the given name (its view as the grid shows it). */
    public static void tapTile(MainHomeActivity home, String name) throws Exception {
        GridView grid = tilesOf(home);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((AppGrid) adapter.getItem(i)).getGridName())) {
                View child = grid.getChildAt(i - grid.getFirstVisiblePosition());
                View tile = child != null ? child : adapter.getView(i, null, grid);
                assertTrue(grid.performItemClick(tile, i, adapter.getItemId(i)));
                return;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /**
     * Lets the app's background tasks finish and hand their results to the screens, then stops the server: a
     * result handed on after the test would reach the next test's main looper.
     */
    public static void stopServer(OaServer server) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long until = System.currentTimeMillis() + TIMEOUT_MS;
        do {
            step();
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < until);
        // the image loader's own threads would hand a picture (or its failure) to the next test's main looper
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().stop();
        }
        step();
        server.stop();
    }

    /** The manifest's launcher activity. */
    public static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> ri = app().getPackageManager().queryIntentActivities(main, 0);
        if (ri.isEmpty()) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        return new Intent().setClassName(app(), ri.get(0).activityInfo.name);
    }

    /** Starts the activity the intent names: created, started, resumed and visible. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        System.out.println("launching " + intent.getComponent().getClassName());
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    public static <T extends Activity> T start(Class<T> cls) throws ClassNotFoundException {
        return start(new Intent(app(), cls));
    }

    /** Lets the app work for the given time. */
    public static void run(long millis) throws InterruptedException {
        long until = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < until);
    }

    /** Lets the app work until the condition holds; fails after TIMEOUT_MS. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long until = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > until) {
                fail("timed out waiting for: " + what);
            }
            step();
        }
    }

    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        Thread.sleep(20);
    }

    /** Waits for the app to start an activity and returns its intent (taken off Robolectric's record). */
    public static Intent waitForStarted() throws InterruptedException {
        waitUntil("an activity to be started", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of the given class and starts it. */
    public static <T extends Activity> T follow(Class<T> expected) throws Exception {
        Intent next = waitForStarted();
        assertTrue("expected " + expected.getName() + ", the app started " + next.getComponent().getClassName(),
                expected.getName().equals(next.getComponent().getClassName()));
        return start(next);
    }

    /** The first shown view under root whose text is the given one, else null. */
    public static View viewWithText(View root, CharSequence text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.toString().equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = viewWithText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the activity's text view with the given id, or null when it has none. */
    public static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    /** The text of the text view with the given id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the shown view with the given text on the activity's screen. */
    public static void tap(Activity a, CharSequence text) {
        View v = viewWithText(a.getWindow().getDecorView(), text);
        assertNotNull("no view \"" + text + "\" on " + a.getClass().getSimpleName(), v);
        assertTrue("\"" + text + "\" did nothing", v.performClick());
    }

    /** Taps the row showing the given text: the nearest clickable view that holds it (a layout's onClick row). */
    public static void tapRow(Activity a, CharSequence text) {
        tapRow(a.getWindow().getDecorView(), text);
    }

    /**
     * Taps the row showing the given text under root (a screen's or a dialog's decor view): the nearest view
     * around the text that handles taps (a layout's onClick row, a tab, a dialog button), or the list item
     * holding it (its own click listener, else the list's item click).
     */
    public static void tapRow(View root, CharSequence text) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = rowWithText(root, text, null);
        assertNotNull("no row \"" + text + "\"", row);
        if (row.getParent() instanceof AdapterView && !row.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int pos = list.getPositionForView(row);
            assertTrue("\"" + text + "\" did nothing", list.performItemClick(row, pos, list.getItemIdAtPosition(pos)));
        } else {
            assertTrue("\"" + text + "\" did nothing", row.performClick());
        }
    }

    private static View rowWithText(View v, CharSequence text, View row) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        row = v.hasOnClickListeners() || v.getParent() instanceof AdapterView ? v : row;
        if (row != null && v instanceof TextView && text.toString().equals(((TextView) v).getText().toString())) {
            return row;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = rowWithText(((ViewGroup) v).getChildAt(i), text, row);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs in as a seeded user and opens the to-do tab once its list is in. */
    public static TodoListActivity logInTodos(String account) throws Exception {
        MainHomeTabActivity tabs = logInTabs(account);
        ((RadioButton) tabs.findViewById(R.id.radio_button1)).setChecked(true);
        TodoListActivity todos = (TodoListActivity) tabs.getLocalActivityManager().getActivity("tab1");
        final ListAdapter rows = rowsOf((ListView) todos.findViewById(R.id.approval_list));
        waitUntil("the to-do list", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return rows.getCount() > 0;
            }
        });
        return todos;
    }

    /** The rows of a list, without the header and footer a pull list adds. */
    public static ListAdapter rowsOf(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The row of the list that shows the text, as the list draws it; null when none does. */
    public static View rowWithText(ListView list, String text) {
        ListAdapter rows = rowsOf(list);
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            if (viewWithText(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    /** The text of the latest toast, plain or with the app's own toast view (R.id.text), else null. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        View text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.text);
        return text instanceof TextView ? ((TextView) text).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /**
     * The phone the app runs on, as a host gives it: a light sensor and a Bluetooth adapter with a
     * name (Robolectric's device has no sensor and an unnamed adapter), and the places around it that
     * the map search finds (stubs/sdk/places.json unless kdmoa.poi.file names other ones).
     */
    public static void givePhoneDevice() {
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        BluetoothAdapter.getDefaultAdapter().setName(Build.MODEL);
        if (System.getProperty("kdmoa.poi.file") == null) {
            System.setProperty("kdmoa.poi.file", "stubs/sdk/places.json");
        }
    }

    /** Logs out on the "me" tab and logs in as another seeded user; returns the new home tabs. */
    public static MainHomeTabActivity switchUser(MainHomeTabActivity tabs, String account) throws Exception {
        ((android.widget.RadioButton) tabs.findViewById(R.id.radio_button3)).setChecked(true);
        shadowOf(app()).clearNextStartedActivities();
        ((com.dallalix.kdmoa.activity.common.SelfInfoActivity) tabs.getLocalActivityManager().getActivity("tab3")).toLogout(null);
        final LoginActivity login = follow(LoginActivity.class);
        waitUntil("the login form", () -> login.findViewById(R.id.loadingDefault).getVisibility() == View.GONE);
        logIn(login, account, "123456");
        return follow(MainHomeTabActivity.class);
    }

    /** The HTML a web view was last given with loadDataWithBaseURL, or "". */
    public static String pageHtml(android.webkit.WebView web) {
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        return page == null ? "" : page.data;
    }

    /** The page the server serves at the address (a page it doesn't serve fails the test). */
    public static String served(String url) throws IOException {
        return new String(Wire.readAll(new URL(url).openStream()), Wire.UTF8);
    }

    /** Hands a broadcast to the receivers the manifest registers for it (Robolectric does not), as the system would. */
    public static void broadcast(Intent intent) throws Exception {
        for (ResolveInfo ri : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(ri.activityInfo.name).newInstance();
            receiver.onReceive(app(), intent);
        }
    }

    /** Logs in as a seeded user (password 123456) and returns the home tabs once the home tiles are in. */
    public static MainHomeTabActivity logInTabs(String account) throws Exception {
        logIn(openLogin(), account, "123456");
        MainHomeTabActivity tabs = follow(MainHomeTabActivity.class);
        tilesOf(homeOf(tabs));
        return tabs;
    }

    /** Checks the to-do tab and returns its screen once it shows the given number of to-dos. */
    public static TodoListActivity openTodoTab(MainHomeTabActivity tabs, int count) throws Exception {
        tabs.findViewById(R.id.radio_button1).performClick();
        return waitForTodos((TodoListActivity) tabs.getLocalActivityManager().getActivity("tab1"), count);
    }

    /** The to-do list once it shows the given number of to-dos. */
    public static TodoListActivity waitForTodos(TodoListActivity todo, final int count) throws Exception {
        final ListView list = (ListView) todo.findViewById(R.id.approval_list);
        waitUntil(count + " to-dos", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
            }
        });
        return todo;
    }

    /** Hands the finished callee's result to the caller that started it for a result, as the system does. */
    public static void returnResult(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
    }

    /** Taps the row of the list that shows the text, as the list's adapter draws it (laid out or not). */
    public static void tapAdapterRow(ListView list, String text) {
        View row = rowWithText(list, text);
        assertNotNull("no row \"" + text + "\"", row);
        assertTrue("\"" + text + "\" did nothing", row.performClick());
    }

    /** The texts of the rows a list shows (header and footer left out), each row's texts joined by a space. */
    public static List<String> listTexts(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getFirstVisiblePosition() + i;
            if (position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount()) {
                rows.add(texts(list.getChildAt(i)).trim());
            }
        }
        return rows;
    }

    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        String s = v instanceof TextView ? " " + ((TextView) v).getText() : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

}
