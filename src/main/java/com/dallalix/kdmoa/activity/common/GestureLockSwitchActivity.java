/*
 * Turns the gesture lock on or off for the current account and keeps the choice in preferences.
 * The switch listener shows the set entry and its divider only while the switch is on. Turning it
 * on with no gesture stored yet opens GestureLockSettingActivity. onPause writes the switch state
 * back under "isOpenGestureLock-" plus the account.
 */
package com.dallalix.kdmoa.activity.common;

import android.os.Bundle;
import android.view.View;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.widget.KSwitchViewYesNo;

@SuppressWarnings("ConstantConditions")
@InjectLayout(id=R.layout.common_gesture_switch)

public class GestureLockSwitchActivity extends CommonBaseActivity {

	@InjectView
	KSwitchViewYesNo  switchView;

	@InjectView
	View set;

	@InjectView
	View line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		switchView.setOnSwitchChangeListener(new KSwitchViewYesNo.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean isOn) {
				if(!isOn){
					line.setVisibility(View.GONE);
					set.setVisibility(View.GONE);
				}else{
					line.setVisibility(View.VISIBLE);
					set.setVisibility(View.VISIBLE);
					if(getSharedPreferences().getString("gestureKey-"+getAccount(),null)==null) {
						goGestureSet(null);
					}
				}
			}
		});
		// Accounts with no saved entry start with the lock on.
		switchView.setSwitchStatus(getSharedPreferences().getBoolean("isOpenGestureLock-" + getAccount(), true));
	}

	@Override
	protected void onPause() {
		// Saved on every pause, including when the settings screen is opened on top.
		getSharedPreferences().edit().putBoolean("isOpenGestureLock-" + getAccount(), switchView.getSwitchStatus()).commit();
		super.onPause();
	}

	public void goGestureSet(View v) {
		startActivity(GestureLockSettingActivity.class);
	}
}
