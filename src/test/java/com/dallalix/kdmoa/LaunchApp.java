package com.dallalix.kdmoa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import oaserver.OaServer;

/**
 * The start: runs only when asked,
 *   mvn test -Dtest=LaunchApp [-Dlaunch.account=zhangsan -Dlaunch.password=123456] [-Dlaunch.seconds=3]
 * Starts the OA server stand-in on a free loopback port, points the app at it, starts the manifest's
 * launcher with the real KDApplication, optionally logs in, follows the screens the app starts,
 * prints the last screen's view tree and writes target/screenshots/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        OaServer server = AppDriver.startServer();
        try {
            Activity a = AppDriver.start(AppDriver.launcherIntent());
            run();

            String account = System.getProperty("launch.account");
            if (account != null && !account.isEmpty()) {
                ((EditText) a.findViewById(R.id.username)).setText(account);
                ((EditText) a.findViewById(R.id.password)).setText(System.getProperty("launch.password", ""));
                a.getClass().getMethod("loginBtnClick", View.class).invoke(a, (View) null);
                run();
            }
            // Robolectric records started activities: start each one the way the system would.
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                a = AppDriver.start(next);
                run();
            }
            dump(a.getWindow().getDecorView(), "");
            System.out.println("screenshot " + shot(a, "launch").getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Lets the app work for launch.seconds (default 3). */
    private static void run() throws Exception {
        AppDriver.run((long) (1000 * Double.parseDouble(System.getProperty("launch.seconds", "3"))));
    }

    static void dump(View v, String indent) {
        String id = v.getId() == View.NO_ID ? "" : " #" + name(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String shown = v.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + v.getClass().getName() + id + text + shown
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return Integer.toHexString(v.getId());
        }
    }

    static File shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = root.getWidth(), h = root.getHeight();
        if (w == 0 || h == 0) {
            w = a.getResources().getDisplayMetrics().widthPixels;
            h = a.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
