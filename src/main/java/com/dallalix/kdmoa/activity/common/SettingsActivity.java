/*
 * Shows the settings screen: cache size, current user, gesture-lock state, an update marker, and
 * links to feedback, about, profile, privacy and gesture pages. onCreate measures the cache
 * directory on a background thread, binds the overlay switch to the "OVRELAY" preference and
 * requests the permissions in REQUEST_PERMISSIONS. onResume refreshes the user and gesture labels
 * and starts a silent update check through goCheckVersion(null). A tap on the check-version view
 * calls goCheckVersion with a non-null view, which changes how the result is reported. The field
 * size is written by the sizing task's background step and read by its onPostExecute.
 */
package com.dallalix.kdmoa.activity.common;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4File;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.permission.Permission;
import com.dallalix.kdmoa.activity.permission.PermissionResult;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.KUpdate;
import com.dallalix.kdmoa.biz.CommonBiz;
import com.dallalix.kdmoa.common.KCacheManager;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KSharedPreferenceTool;
import com.dallalix.kdmoa.widget.KSwitchViewYesNo;

import java.io.File;
import java.text.DecimalFormat;

@InjectLayout(id = R.layout.common_settings)
public class SettingsActivity extends CommonBaseActivity
{
    /**
     * Made visible only when a silent check, started from onResume, finds an update.
     */
    @InjectView
    private View updateLogo;

    @InjectView
    private TextView cacheSize;

    @InjectView
    private TextView currUser;

    @InjectView
    private TextView gestureSwitch;
    /**
     * Byte count of the cache directory, filled in on the background thread in onCreate.
     */
    private long size;

    /**
     * Permissions requested on each onCreate through Permission.checkPermisson.
     */
    private  String[] REQUEST_PERMISSIONS =  { Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must be set before onResume triggers goCheckVersion, because its onPostExecute may call
        // menuHandle.dealUpdate.
        menuHandle = new MainHomeActivityBtnHandler(this);
        new AsyncTask<Void, Void, Void>()
        {
            @Override protected Void doInBackground(Void... params)
            {
                // Measured off the UI thread so walking the cache directory does not block the
                // screen.
                File file = new File(KConstants.PATH_CACHE);
                size = Util4File.getFileSize(file);
                return null;
            }

            @Override protected void onPostExecute(Void result)
            {
                DecimalFormat df = new DecimalFormat("0.00");
                // Converts bytes to megabytes with two decimals; for example 3,145,728 / 1024 /
                // 1024 = 3.00, shown as "3.00M".
                String filesize = df.format(size / (double) 1024 / (double) 1024);

                cacheSize.setText(filesize + "M");
            }
        }.execute();

        KSwitchViewYesNo aSwitch = (KSwitchViewYesNo) findViewById(R.id.s_overflow);
        boolean isSwitch = KSharedPreferenceTool.getBooleanData(this, "OVRELAY");
        aSwitch.setSwitchStatus(isSwitch);
        aSwitch.setSwitchStatus(isSwitch);
        aSwitch.setOnSwitchChangeListener(new KSwitchViewYesNo.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean open) {
                KSharedPreferenceTool.saveBooleanData(SettingsActivity.this, "OVRELAY", open);
                // The overlay permission is a separate system setting only from API 23. When the
                // switch is turned on without that grant, the dialog sends the user to grant it.
                // The preference is still saved as true either way.
                if (open && Build.VERSION.SDK_INT>=23 && !Settings.canDrawOverlays(SettingsActivity.this)) {
                    showNormalDialog();
                }
            }
        });

        Permission.checkPermisson(this, REQUEST_PERMISSIONS, new PermissionResult() {
            @Override
            public void success() {

            }

            @Override
            public void fail() {

            }
        });
    }

    /**
     * Light-themed dialog that explains why the overlay permission is needed. The positive button
     * opens the system overlay-permission page, and the negative button only dismisses.
     */
    private void showNormalDialog(){
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("需要获取悬浮窗权限对来电识别");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package:" URI limits the system screen to this app's own entry.
                        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName()));
                        startActivity(intent);

                    }
                });
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }
    @Override protected void onResume()
    {
        // Refreshed in onResume rather than onCreate so that changes made on the profile or
        // gesture screens show when the user returns.
        currUser.setText(getName());

        SharedPreferences sp = getSharedPreferences();;
        // The key is per account, and a missing value defaults to true, so an account that never
        // changed it shows "开启".
        boolean isOpenGestureLock = sp.getBoolean("isOpenGestureLock-" + getAccount(), true);
        if(isOpenGestureLock){
            gestureSwitch.setText("开启");
        }else{
            gestureSwitch.setText("关闭");
        }


        // A null view marks a silent check: an available update only shows updateLogo instead of
        // starting the update flow.
        goCheckVersion(null);

        super.onResume();
    }

    public void cleanCache(View view)
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override protected Void doInBackground(Void... params)
            {
                // 先重命名，清缓存后再自动创建目录
                File file = new File(KConstants.PATH_CACHE);
                // Renaming first lets PATH_CACHE be recreated empty at once while the old contents
                // are deleted under the renamed path.
                File newFile = new File(file.getAbsolutePath() + "_rename");
                file.renameTo(newFile);
                Util4File.deleteAllFile(newFile);
                file.mkdir();

                // 确保面板图标缓存目录存在
                File dir = new File(KCacheManager.getCacheDir());
                // mkdirs also creates any missing parent directories, unlike the mkdir used above.
                if (!dir.exists())
                {
                    dir.mkdirs();
                }

                return null;
            }

            @Override protected void onPostExecute(Void result)
            {
                showToast(SettingsActivity.this, "清理完毕");
                // Resets the label without measuring again, so it shows "0.0M" rather than the
                // two-decimal format used in onCreate.
                cacheSize.setText("0.0M");
            }
        }.execute();
    }

    public void goSugg(View view)
    {
        startActivity(SuggestActivity.class);
    }

    public void goAbout(View view)
    {
        startActivity(AboutActivity.class);
    }

    public void goGestrueSetting(View v){
        startActivity(GestureLockSwitchActivity.class);
    }


    /**
     * v is null for the silent check from onResume and non-null when the user taps. The network
     * call runs in doInBackground, and the outcome is handled on the UI thread.
     */
    public void goCheckVersion(final View v)
    {
        KDApplication application= (KDApplication) getApplication();
        AsyncTask<String, Integer, KMessage<KUpdate>> updateTask = new AsyncTask<String, Integer, KMessage<KUpdate>>() {
            @Override
            protected KMessage<KUpdate> doInBackground(String... versionCode) {


                KDApplication app = (KDApplication) getApplication();
                KMessage<KUpdate> result = new CommonBiz(app).checkUpdate(app.getVersion());

                return result;
            }

            @Override
            protected void onPostExecute(KMessage<KUpdate> result) {

                // A null result is treated as a network failure and always toasts, even in the
                // silent case.
                if (result != null) {
                    KUpdate update = result.getInfo();

                    // Cases: update with silent check shows the logo; update after a tap goes to
                    // dealUpdate; no update after a tap toasts the server's desc; no update with
                    // silent check does nothing.
                    if (update != null&&v==null)
                    {
                        updateLogo.setVisibility(View.VISIBLE);

                    } else
                    {
                        if (update != null)
                            menuHandle.dealUpdate(update);
                        else {
                            if(v!=null) {
                                showToast(SettingsActivity.this, result.getDesc());
                            }
                        }
                    }
                } else {
                    showToast(SettingsActivity.this, getString(R.string.tips_net_error));
                }
                super.onPostExecute(result);

            }
        };
        updateTask.execute(application.getVersion());
    }

    /**
     * Assigned in onCreate and used by goCheckVersion's result handling.
     */
    private MainHomeActivityBtnHandler menuHandle;

    /**
     * 个人信息
     * */
    public void goInfo(View v){
        startActivity(SelfInfoActivity.class);
    }

    public void goPrivacy(View v){

        // The page address is built from the server base constant and passed with a title as the
        // "url" and "title" extras.
        String url = KConstants.SERVER_APP_VENDOR + "Assets/app/index.html";
        Intent intent=new Intent();
        intent.putExtra("url",url);
        intent.putExtra("title","示例移动办公隐私政策");
        intent.setClass(SettingsActivity.this,WebViewActivity.class);
        startActivity(intent);
    }
}
