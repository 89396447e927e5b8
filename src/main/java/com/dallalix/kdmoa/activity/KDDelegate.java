/*
 * Per-activity helper that checks the login session, answers account and settings queries from the
 * application object, and shows a gesture lock after the app has spent time in the background. Its
 * static state is shared by every instance: the time the app left the foreground and whether that
 * time was already recorded. onStop records the time when no foreground process for the package
 * remains, and the screen-off receiver records it when the screen goes dark. onResume checks the
 * elapsed time before clearing both values for the next cycle.
 */
package com.dallalix.kdmoa.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.seldavel.app.ActivityDelegateImplDefault;
import com.seldavel.ui.elastic.ElasticTouchListener;
import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.common.GestureLockCheckActivity;
import com.dallalix.kdmoa.activity.common.LoginActivity;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.KUserGroup;
import com.dallalix.kdmoa.common.KCacheManager;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.common.KSessionManager;

import java.util.List;

@SuppressLint("HandlerLeak")
public class KDDelegate extends ActivityDelegateImplDefault{

	private Activity activity;
	
	public KDDelegate(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// These checks run before super.onCreate. With no user group, any screen other than
		// LoginActivity sends the user to log in again.
		checkApplication();
		checkCacheDir();
		
		// Only the first view tagged "Elastic" in the window gets the elastic touch listener.
		// Nothing happens if no such view exists.
		View elasticView = activity.getWindow().getDecorView().findViewWithTag("Elastic");
		
		if (elasticView != null) {
			elasticView.setOnTouchListener(new ElasticTouchListener());
		}
		
		// The receiver is static and shared. Each activity registers it here and unregisters it in
		// onDestroy.
		activity.registerReceiver(mBatInfoReceiver, filter);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		if (mBatInfoReceiver != null) {
			activity.unregisterReceiver(mBatInfoReceiver); 
		}
		super.onDestroy();
	}
	
	private void checkApplication(){
		KUserGroup userGroup = getKDApplication().getUserGroup();
		if(userGroup == null && !(activity instanceof LoginActivity)){
			this.dealSessionTimeout();
		}
	}
	
	private void checkCacheDir(){
		// Sets the cache account only when no cache directory exists yet. The account is null if
		// no user group is held.
		if(KCacheManager.getCacheDir() == null){
			KCacheManager.setCacheAccount(getAccount());
		}
	}
	
	/**
	 * LoginActivity opens on top of the current screen, which is not finished here.
	 */
	public void dealSessionTimeout(){
		Toast.makeText(activity, "请重新登录", Toast.LENGTH_SHORT).show();
		Intent in = new Intent(activity, LoginActivity.class);
		in.putExtra("action_flag", "FromTimeout");
		activity.startActivity(in);
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	public void clearApplicationSessions(){
		KSessionManager.clear(activity);
		getKDApplication().clear();
	}

	public void goBack(){
		activity.finish();
	}

	/**
	 * Returns true only for sid 1 or 2. sid 3 starts re-login, a null message shows the network
	 * error alert, and any other sid shows its own description, all returning false.
	 */
	public boolean dealMessage(KMessage<?> msg){
		boolean result = false;
		if(msg == null){
			KDialogHelper.showAlert(activity,activity.getString(R.string.tips),activity.getString(R.string.tips_net_error));
		}else{
			int sid = msg.getSid();
			if( sid == 1 || sid == 2){
				result = true;
			}else if(sid == 3){
				this.dealSessionTimeout();
			}else{
				KDialogHelper.showAlert(activity,activity.getString(R.string.tips),msg.getDesc());
			}
		}
		return result;
	}

	public String getAccount(){
		KUserGroup userGroup = getKDApplication().getUserGroup();
		return userGroup != null?userGroup.getKedaUser().getAccount():null;
	}
	
	public String getName(){
		KUserGroup userGroup = getKDApplication().getUserGroup();
		return userGroup != null?userGroup.getKedaUser().getName():null;
	}
	
	public KDApplication getKDApplication(){
		return (KDApplication) activity.getApplication();
	}

	/**
	 * When the application holds no user group, this restores it from the saved session and stores
	 * it back, so later calls skip the restore.
	 */
	public KUserGroup getUserGroup(){
		KUserGroup userGroup = getKDApplication().getUserGroup();
		if(userGroup == null){
			userGroup = (KUserGroup) KSessionManager.restoreSession(activity, KUserGroup.class);
			if(userGroup != null){
				getKDApplication().setUserGroup(userGroup);
			}
		}
		return userGroup;
	}
	
	public SharedPreferences getSharedPreferences(){
		return activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}
	
	/**
	 * Time in epoch milliseconds of the last move to the background. It is 0 before the first one
	 * and -1 after each resume, and checkGestureTimeout treats both as no timeout.
	 */
	private static long goBackgroundTime = 0;
	private static final IntentFilter filter = new IntentFilter();
	/**
	 * Lets the screen-off receiver skip recording when a time is already held. onStop sets the
	 * time regardless.
	 */
	private static boolean alreadyHangUp = false;
	static {
		filter.addAction(Intent.ACTION_SCREEN_OFF);
	}
	@Override
    public void onStop() {
        super.onStop();
        // Every activity's stop runs this, but only a stop that leaves no foreground process for
        // the package counts as going to the background.
        if (!isAppOnForeground()) {
           Util4Log.i("进入后台,APP被挂起...");

            goBackgroundTime = System.currentTimeMillis();
            alreadyHangUp = true;
        }
    }
	
	private static final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(!alreadyHangUp) {
				if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					Util4Log.i("屏幕熄灭,APP被挂起...");

					goBackgroundTime = System.currentTimeMillis();
					alreadyHangUp = true;
				}
			}
		}
	};
	
	/**
	 * Example: leaving at T and resuming at T+12000 gives 12000 > 10000, so this returns true.
	 * Resuming at T+8000 returns false.
	 */
	public  boolean checkGestureTimeout(){
		if (goBackgroundTime <= 0) {
			return false;
		}
		if (System.currentTimeMillis()-goBackgroundTime>10*1000) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This must run before the reset below, which erases the time it checks.
		dealGestrue();
		goBackgroundTime = -1;
		alreadyHangUp = false;
	}
	
	public void dealGestrue(){
		// The login and gesture screens are exempt, so the check screen never opens over itself.
		if (!(activity instanceof LoginActivity) && !(activity instanceof GestureLockCheckActivity)) {
			if (checkGestureTimeout()) {
				SharedPreferences sp = getSharedPreferences();
				// The lock defaults to on when the per-account flag is missing. The check screen
				// opens only if a gesture key is saved for that account.
				boolean opened = sp.getBoolean("isOpenGestureLock-"+getAccount(), true);
				if (opened) {
					String gestureKey = sp.getString("gestureKey-"+getAccount(), null);
					if (gestureKey != null) {
						startActivity(GestureLockCheckActivity.class);
					}
				}
			}
		}
	}
	
	public boolean isAppOnForeground(){
		boolean isOnForeground = false;
		ActivityManager activityManager = (ActivityManager)activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = activity.getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
		// A null process list counts as being in the background.
		if (appProcesses == null){
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
		    if (appProcess.processName.equals(packageName)&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
		        isOnForeground = true;  
		        break;  
		    }  
		}
		return isOnForeground;
	}
}
