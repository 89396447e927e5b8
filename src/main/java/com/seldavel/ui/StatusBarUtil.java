package com.seldavel.ui;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers: a translucent bar, or a bar in one colour. From Android 5 the window colours
 * the bar; on 4.4 a view of the bar's height is laid under the translucent bar.
 */
public class StatusBarUtil {

	private static final String BAR_TAG = "StatusBarUtil.bar";

	/** Lets the content run under a translucent status bar (Android 4.4 and later). */
	public static void setTranslucent(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/** Colours the status bar with a colour resource. */
	@SuppressWarnings("deprecation")
	public static void setColorWithColorResourceId(Activity activity, int colorResId) {
		setColorWithColorIntValue(activity, activity.getResources().getColor(colorResId));
	}

	/** Colours the status bar with an ARGB colour value. */
	public static void setColorWithColorIntValue(Activity activity, int color) {
		Window window = activity.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			ViewGroup decor = (ViewGroup) window.getDecorView();
			View bar = decor.findViewWithTag(BAR_TAG);
			if (bar == null) {
				bar = new View(activity);
				bar.setTag(BAR_TAG);
				decor.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
			}
			bar.setBackgroundColor(color);
			// The content keeps clear of the bar.
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			if (content != null) {
				content.setPadding(0, getStatusBarHeight(activity), 0, 0);
			}
		}
	}

	private static int getStatusBarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
