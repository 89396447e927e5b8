/*
 * Fragment-hosting counterpart of the base screen. It installs the same KDDelegate before the base
 * creation runs, sets a translucent status bar tinted blue_dark, and forwards session, message and
 * account calls to the delegate. Unlike the plain base screen it exposes dealSessionTimeout
 * directly and has no progress dialog.
 */
package com.dallalix.kdmoa.activity;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.seldavel.app.BaseFragmentActivity;
import com.seldavel.ui.StatusBarUtil;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.KUserGroup;

public abstract class KDBaseFragmentActivity extends BaseFragmentActivity{

	private KDDelegate delegate;

	private boolean setTitleBarColor = true;
	/**
	 * Only read in onCreate, so a subclass must call isStatusBarCanSetColor(false) before
	 * super.onCreate for the tint to be skipped.
	 */
	private boolean isStatusBarCanSetColor = true;

	public void isStatusBarCanSetColor(boolean isStatusBarCanSetColor){
		this.isStatusBarCanSetColor = isStatusBarCanSetColor;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The delegate is set before super.onCreate so the base class already has it during
		// creation.
		delegate = new KDDelegate(this);
		setActivityDelegate(delegate);
		super.onCreate(savedInstanceState);

		// The bar is made translucent in every case. The color over it is applied only while the
		// flag is still true.
		StatusBarUtil.setTranslucent(this);
		if(isStatusBarCanSetColor){
			StatusBarUtil.setColorWithColorResourceId(this, R.color.blue_dark);
		}
	}

	//Android5.0以上全透明状态栏
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setTranslucentStatus21() {
		Window window = getWindow();
		//清除FLAG_TRANSLUCENT_STATUS和FLAG_TRANSLUCENT_NAVIGATION
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		window.getDecorView().setSystemUiVisibility(option);
		//设置Window flag加上FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS使上面的设置生效
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
		window.setNavigationBarColor(Color.TRANSPARENT);
	}
	//Android4.4以上半透明状态栏
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus19() {
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	}

	/**
	 * Shows a toast and opens LoginActivity marked FromTimeout without finishing this screen.
	 */
	public void dealSessionTimeout(){
		delegate.dealSessionTimeout();
	}

	public void clearApplicationSessions(){
		delegate.clearApplicationSessions();
	}

	public void goBack(View v){
		delegate.goBack();
	}

	/**
	 * Returns true only for sid 1 or 2. Every other case, including a null message, shows an alert
	 * or starts re-login and returns false.
	 */
	public boolean dealMessage(KMessage<?> result){
		return delegate.dealMessage(result);
	}

	public String getAccount(){
		return delegate.getAccount();
	}

	public String getName(){
		return delegate.getName();
	}

	public KDApplication getKDApplication(){
		return delegate.getKDApplication();
	}

	public KUserGroup getUserGroup(){
		return delegate.getUserGroup();
	}
	/**
	 * Reads the private "settings" file, where the gesture lock flag and key are kept per account.
	 */
	public SharedPreferences getSharedPreferences(){
		return delegate.getSharedPreferences();
	}
}
