/*
 * Shows a caller-identification window across the top of the screen for a phone number, then looks
 * that number up in a local SQLite user database and shows the matched person's name and
 * department. show() builds the window under the shared monitor lock and stores the loading and
 * result views in static fields. It then posts the lookup to a static Handler; the posted task
 * copies the bundled database into place on first use, queries it and hides the loading views.
 * hide() removes the window, and writeFile appends timestamped lines to a daily log on external
 * storage.
 */
package com.dallalix.kdmoa.activity.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.widget.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OverlayView extends Overlay {

    public static final String EXTRA_PHONE_NUM = "phoneNum";
    public static final int MSG_OK = 0x1000;
    public static final int MSG_FAILED = 0x1001;

    /**
     * Kept so the posted lookup task can reach resources and the database path after show()
     * returns; each show() call replaces it.
     */
    private static Context mContext = null;
    private static LinearLayout mLoadingLayout = null;
    private static LinearLayout mShowPhone = null;
    private static TextView mLoadingTv = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, so
     * the lookup runs on that thread, not on the caller's.
     */
    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
    };
    private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * percentScreen sets the window height as a share of the longer screen side (see getHeight);
     * the lookup starts only after the views exist, because the task uses the fields set by
     * initView.
     */
    public static void show(Context context, String phoneNum, int percentScreen) {
        synchronized (monitor) {
            mContext = context;
            try {
                // A failed init skips the lookup.
                init(context, phoneNum, R.layout.call_over_layout, percentScreen);
            } catch (Exception e) {
                return;
            }
            startSearch(phoneNum);
        }
    }


    @SuppressLint("NewApi")
    private static void startSearch(final String phoneStr) {
        try {
            synchronized (monitor) {
                // The catch below covers only posting; the runnable runs later, outside it.
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        // the directory InitService syncs (databases/kd_db_295.db)
                        String dbpath = mContext.getDatabasePath(KConstants.KUSER_DATABASE_NAME_V294).getAbsolutePath();

                        InputStream input = null;

                        FileOutputStream out = null;
                        try {
                            File dbFile = new File(dbpath);
                            // The bundled database is copied only when no file exists yet, so an
                            // existing file is reused as is on later calls.
                            if (!dbFile.exists()) {
                                //将要写入的数据库文件
                                input = mContext.getResources().openRawResource(R.raw.kd_db_295);
                                out = new FileOutputStream(dbpath);
                                byte[] buf = new byte[1024];
                                int len = 0;
                                // Copies in 1 KB chunks until read returns no more bytes.
                                while ((len = input.read(buf)) > 0) {

                                    out.write(buf, 0, len);
                                }
                            }
                        } catch (Exception e) {
                            Log.e("DB_ERROR", "数据文件读写失败");
                            // Removing the partly written file means the next lookup sees no file
                            // and tries the copy again.
                            new File(dbpath).delete();
                        } finally {
                            if (input != null) {
                                try {
                                    input.close();
                                } catch (IOException e) {
                                    Log.e("DB_ERROR", "数据文件读写失败");
                                }
                            }
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    Log.e("DB_ERROR", "数据文件读写失败");
                                }
                            }
                        }
                        //打开数据库
                        SQLiteDatabase db = null;
                        db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
                        String sql = "SELECT  name,code,fullDeptName FROM t_users where  mobilePhone  like  ?";
                        // The pattern matches any mobilePhone containing the number, and only the
                        // first matching row is used.
                        Cursor c = db.rawQuery(sql, new String[]{"%" + phoneStr + "%"});
                        String lDeptNam = null;
                        if (c.moveToNext()) {
                            String name = c.getString(0);
                            String fullDeptName = c.getString(2);
                            Log.i("lDeptNam212", fullDeptName + name);

                            if (fullDeptName != null && fullDeptName.contains("/")) {
                                // With limit -1 and a known "/", the split has at least two parts,
                                // so dept[1] exists. For example, "A/B/C" shows "name AB", and
                                // "A/" shows "name A".
                                String[] dept = fullDeptName.split("/", -1);
                                codeShow.setText(name + " " + dept[0] + dept[1]);
                            } else {
                                lDeptNam = fullDeptName == null ? "" : fullDeptName;
                                codeShow.setText(name + " " + lDeptNam);
                            }

                            mLoadingLayout.setVisibility(View.GONE);
                            c.close();
                            db.close();
                        } else {
                            // With no match, the result area and the loading area are both hidden.
                            mShowPhone.setVisibility(View.GONE);
                            mLoadingLayout.setVisibility(View.GONE);
                            c.close();
                            db.close();
                        }

                    }
                });
            }
        } catch (Exception e1) {
            Toast.makeText(mContext, "号码查询出错了!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The reference is cleared even when removeView throws, so a second hide() does nothing.
     */
    public static void hide(Context context) {
        synchronized (monitor) {
            if (mOverlay != null) {
                try {
                    WindowManager wm = (WindowManager) context.getSystemService("window");
                    wm.removeView(mOverlay);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mOverlay = null;
            }
        }
    }

    /**
     * The layout params get their height here before the window is built, and the views are wired
     * to the new window right after.
     */
    private static ViewGroup init(Context c, String phoneNum, int id, int percentScreen) {
        WindowManager.LayoutParams params = getShowingParams();
        int height = getHeight(c, percentScreen);
        params.height = height;
        ViewGroup overlay = init(c, id, params);
        initView(overlay, phoneNum, percentScreen);
        return overlay;
    }

    /**
     * Shows the loading area and its progress bar until the lookup task hides them.
     */
    private static void initView(final View view, String phoneNum, int percentScreen) {
        mLoadingLayout = (LinearLayout) view.findViewById(R.id.overlay_loading_layout);
        mShowPhone = (LinearLayout) view.findViewById(R.id.show_phone);
        mLoadingTv = (TextView) view.findViewById(R.id.overlay_loading_tv);
        mLoadingLayout.setVisibility(View.VISIBLE);
        view.findViewById(R.id.overlay_loading_pb).setVisibility(View.VISIBLE);

    }

    public static String getGlobalpath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "crash" + File.separator;
    }

    /**
     * @Description: 写入文件
     */
    public static String writeFile(String sb) throws Exception {
        String fileName;
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        String sbStr = "\r\n" + date + "--" + "" + "手机号码" + "--" + sb;
        String time = formatter.format(new Date());
        fileName = "crash" + "-" + time + ".log";
        if (FileUtil.hasSdcard()) {
            String path = getGlobalpath();
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();
            FileOutputStream fos = new FileOutputStream(path + fileName, true);
            fos.write(sbStr.getBytes());
            fos.flush();
            fos.close();
        }
        return fileName;
    }

    private static android.view.WindowManager.LayoutParams getShowingParams() {

        android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams();
        // Picks the window type by API level: 26 and up use TYPE_APPLICATION_OVERLAY, 25 and below
        // 19 use TYPE_SYSTEM_ALERT, and 19 to 24 use TYPE_TOAST.
        if (Build.VERSION.SDK_INT > 25) {
            params.type = android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        } else if (Build.VERSION.SDK_INT == 25) {
            params.type = android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        } else if (Build.VERSION.SDK_INT >= 19) {
            params.type = android.view.WindowManager.LayoutParams.TYPE_TOAST;

        } else {
            params.type = android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.x = 0;
        params.y = 0;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP;
        // Without focus, key input stays with the app underneath; the lock-screen flags let the
        // window show and wake the screen while the device is locked.
        params.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL  //不阻挡其他view
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED //屏幕锁定是该view也显示
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        return params;
    }

    private static int getHeight(Context context, int percent) {
        // Multiplies before dividing so integer division loses the least. For example, a 1920 px
        // long side at 30 percent gives 1920*30/100 = 576 px.
        return getLarger(context) * percent / 100;
    }

    /**
     * Takes the longer display side whatever the orientation, so the same percent gives the same
     * height in portrait and landscape.
     */
    private static int getLarger(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService("window");
        Display display = wm.getDefaultDisplay();

        int larger;
        if (hasHoneycombMR2()) {
            larger = getLarger(display);
        } else {
            larger = display.getHeight() > display.getWidth() ? display.getHeight() : display.getWidth();
        }
        System.out.println("getLarger: " + larger);
        return larger;
    }

    public static boolean hasHoneycombMR2() {
        return android.os.Build.VERSION.SDK_INT >= 13;
    }

    @TargetApi(13)
    private static int getLarger(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size.y > size.x ? size.y : size.x;
    }
}
