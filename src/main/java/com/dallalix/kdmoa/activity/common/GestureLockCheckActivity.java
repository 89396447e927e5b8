/*
 * Unlocks the app with a stored gesture for the current account. onCreate decrypts the key saved
 * under "gestureKey-" plus the account and hands it to the gesture view in mode 1. The view's
 * callback closes this screen on a match and counts each failure. After five failures, or when
 * forgetGestureKey is called directly, the stored gesture and password are removed and the user
 * goes back to LoginActivity flagged as a logout. Back needs two presses within three seconds and
 * then ends the process.
 */
package com.dallalix.kdmoa.activity.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.seldavel.app.ActivityManager;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Des;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.ges.GestureLockCycle;
import com.dallalix.kdmoa.widget.ges.GestureLockView;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("ConstantConditions")
@InjectLayout(id = R.layout.common_gesture_check)
public class GestureLockCheckActivity extends CommonBaseActivity {

	@InjectView
	GestureLockView gestureLockView;
	@InjectView
	TextView notice;
	@InjectView
	TextView notice1;

	/**
	 * Only grows on failures and is never reset while this screen lives, so five wrong attempts in
	 * total trigger the logout.
	 */
	private int errorCount = 0;//错误计数器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isStatusBarCanSetColor(false);
		super.onCreate(savedInstanceState);
		String key= Util4Des.decrypt(getSharedPreferences().getString("gestureKey-"+getAccount(),null),"CHANGEME");
		gestureLockView.setKey(key);
		gestureLockView.setMode(1);
		gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureListener() {
			@Override
			public void OnGestureGetCycle(GestureLockCycle[] cycles) {
			}

			@Override
			public void OnGestureFinish(String rst, boolean success) {
				if (success ) {
					finish();
				} else {
					errorCount++;
					if (errorCount >= 5) {
						KDBaseActivity.showToast(GestureLockCheckActivity.this, "错误次数过多，请重新登录。");
						forgetGestureKey(null);
					} else {
						// With errorCount at 2 this reads 3 remaining tries; the fifth failure
						// takes the branch above instead.
						notice.setText("密码错误，还可以再试" + (5 - errorCount) + "次。");
						notice.setTextColor(Color.RED);
						
						// Shifts the notice between -5 and 5 px horizontally; CycleInterpolator(6)
						// repeats that swing six times within the 500 ms.
						TranslateAnimation shakeAnim= new  TranslateAnimation(-5, 5,0,0);
						shakeAnim.setInterpolator(new CycleInterpolator(6));
						shakeAnim.setDuration(500);
						notice.startAnimation(shakeAnim);
						notice1.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	private int pressed=0;

	@Override
	public void onBackPressed() {
		// On the first press pressed goes from 0 to 1 and a timer puts it back to 0 after 3000 ms.
		// A second press inside that window sees 1, leaves 2 and passes the check below.
		if(pressed++==0) {
			KDialogHelper.showToast(this, getString(R.string.tips_again_press_for_quit));
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					pressed=0;
				}
			},3000);
		}
		if(pressed>1){
			ActivityManager.clear();
			System.exit(0);
		}
	}

	public void forgetGestureKey(View v){
		// Removing the saved password too keeps LoginActivity from signing in again on its own.
		// The View argument is unused, so the failure path can pass null.
		getSharedPreferences().edit().remove("gestureKey-" + getAccount()).remove("password").commit();
		ActivityManager.clear();
		startActivity(LoginActivity.class, "action_flag",LoginActivity.FLAG_LOGOUT);
	}
}
