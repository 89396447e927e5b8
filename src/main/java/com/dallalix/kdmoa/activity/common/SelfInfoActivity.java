/*
 * A profile screen that shows the signed-in user's mobile phone, company phone, name with code,
 * and department. Buttons open the extension, phone update, card and settings screens. toLogout
 * tears the session down. It clears WebView databases, cookies and web storage, unregisters XG
 * push, and sends a logout request on a background thread. It then blanks the stored password,
 * clears the activity stack, account cache and sessions, and opens LoginActivity.
 */
package com.dallalix.kdmoa.activity.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.widget.TextView;

import com.seldavel.app.ActivityManager;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.contacts.MyCardMainActivity;
import com.dallalix.kdmoa.bean.common.KUserGroup;
import com.dallalix.kdmoa.biz.CommonBiz;
import com.dallalix.kdmoa.common.KCacheManager;
import com.tencent.android.tpush.XGPushManager;

@InjectLayout(id = R.layout.common_self_info)
public class SelfInfoActivity extends CommonBaseActivity {
    @InjectView
    private TextView mobilePhone;
    @InjectView
    private TextView innerPhone;
    @InjectView
    private TextView name;
    @InjectView
    private TextView dept;
    private KDBaseActivity activity;
    @InjectView
    private View statusBar;

    private static final int OVRELAY=110110;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isStatusBarCanSetColor(false);
        super.onCreate(savedInstanceState);
        // From API 19 on, the placeholder view at the top is given the app's status bar height, so
        // content starts below the bar.
        if (Build.VERSION.SDK_INT >= 19) {
            statusBar.getLayoutParams().height = getKDApplication().getStatusBarHeight();
        }
    }

    @Override
    protected void onResume() {


        // Filled on every resume, so edits made in the update screens appear on return.
        mobilePhone.setText(getUserGroup().getKedaUser().getMobilePhone());
        innerPhone.setText(getUserGroup().getKedaUser().getCompanyPhone());
        name.setText(getUserGroup().getKedaUser().getName() + " " + getUserGroup().getKedaUser().getCode());
        dept.setText(getUserGroup().getKedaUser().getDept());
        super.onResume();
    }

    public void goUpdatExtensionPhone(View v) {
        startActivity(ExtensionUpdateActivity.class);
    }

    public void goUpdatePhone(View v) {
        startActivity(UpdatePhoneActivity.class);
    }

    public void goWeiXinCard(View v) {
        startActivity(MyCardMainActivity.class);
    }

    public void goSettings(View v) {
        startActivity(SettingsActivity.class);
    }

    public void toLogout(View v) {
        // Deletes the WebView database files by name.
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");

        //删除cookie
        CookieSyncManager.createInstance(this);
        // CookieSyncManager is created before CookieManager is used and synced after the removals,
        // as older Android versions require for the removals to persist.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        //Webview 清除localstorage
        WebStorage.getInstance().deleteAllData();
        System.out.print("WebStorage==");
        CookieSyncManager.getInstance().sync();
        // Stops push delivery to this device for the account being logged out.
        XGPushManager.unregisterPush(this);
        // The user group is read when the thread runs, and a null group skips the server logout.
        // The steps below do not wait for this thread.
        new Thread() {
            public void run() {
                KUserGroup userGroup = getKDApplication().getUserGroup();
                if (userGroup != null) {
                    CommonBiz biz = new CommonBiz(getKDApplication());
                    biz.logout(userGroup.getKedaUser());
                }
            }
        }.start();

        SharedPreferences sp = getSharedPreferences();
        // Only the password entry is blanked; other preferences are kept.
        sp.edit().putString("password", "").commit();
        // Clears the activity stack tracked by ActivityManager before the login screen starts, so
        // back does not return to signed-in screens.
        ActivityManager.clear();
        KCacheManager.deleteAccountCache(getAccount());

        clearApplicationSessions();


        Intent intent = new Intent(this, LoginActivity.class);
        // Tells LoginActivity it was opened from this logout path.
        intent.putExtra("action_flag", "FromSetting");
        startActivity(intent);
        finish();
        // Fades between this screen and the login screen.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);


    }


}
