package com.dallalix.kdmoa.activity.Identcall;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;

/**
 * 来电识别 guidance (from Contacts): what caller identification needs, whether the overlay
 * permission is held, and a button to the system setting that grants it.
 */
@InjectLayout(id = R.layout.activity_guidance_notes)
public class GuidanceNotesActivity extends KDBaseActivity {

	@InjectView
	private TextView overlayState;

	@Override
	protected void onResume() {
		super.onResume();
		// the state is read again when the user comes back from the setting
		if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this)) {
			overlayState.setText("悬浮窗权限：已开启");
		} else {
			overlayState.setText("悬浮窗权限：未开启");
		}
	}

	public void goOverlaySetting(View v) {
		if (Build.VERSION.SDK_INT < 23) {
			return;
		}
		Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
				Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}
}
