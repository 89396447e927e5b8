/*
 * Base screen that hands session, account and server-message handling to a KDDelegate and owns one
 * progress dialog for its lifetime. onCreate installs the delegate, tints the status bar, builds
 * the dialog and queues message 997 so the handler fills in its spinner and text views. Show and
 * hide requests become messages 998 and 999 on the same handler, so they run in queue order after
 * that setup. The find-by-id helpers only cast the looked-up view to the requested type.
 */
package com.dallalix.kdmoa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavel.app.BaseActivity;
import com.seldavel.ui.StatusBarUtil;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.KUserGroup;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.widget.KDialog;
import com.dallalix.kdmoa.widget.RotateLoading;
import com.umeng.analytics.MobclickAgent;

public abstract class KDBaseActivity extends BaseActivity{
	
	private KDDelegate delegate;
	
	private KDialog pBar;
	private RotateLoading loadingView;
	private TextView loadingText;

	
	/**
	 * Read in onCreate and setStatusBarColor and true by default, so the blue_dark tint applies
	 * unless a subclass clears it before calling super.onCreate.
	 */
	private boolean isStatusBarCanSetColor = true;
	
	public void isStatusBarCanSetColor(boolean isStatusBarCanSetColor){
		this.isStatusBarCanSetColor = isStatusBarCanSetColor;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The delegate is created and installed before super.onCreate, so it is already in place
		// while the base class's creation runs.
		delegate = new KDDelegate(this);
		setActivityDelegate(delegate);
		super.onCreate(savedInstanceState);
		StatusBarUtil.setTranslucent(this);
		if(isStatusBarCanSetColor){
			StatusBarUtil.setColorWithColorResourceId(this, R.color.blue_dark);
		}
		
		// The dialog exists from here on but has no content until message 997 is handled.
		pBar = new KDialog.Builder(self()).createWithStyle(R.style.my_dialog_style2);
		// Because the setup is queued rather than done inline, a showProgressDialog call made
		// later in creation still reaches the handler after it.
		this.handle.sendEmptyMessage(997);
		/** 统计打开activity时长 **/
		mContext = this;
		MobclickAgent.openActivityDurationTrack(true);
		MobclickAgent.setScenarioType(mContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
	}
	
	public void setStatusBarColor(int color){
		if(isStatusBarCanSetColor){
			StatusBarUtil.setColorWithColorIntValue(this, color);
		}
	}
	
	public static int getStatusBarHeight(Context activity){
		return 0; 
	}
	
	public void clearApplicationSessions(){
		delegate.clearApplicationSessions();
	}
	
	public void goBack(View v){
		delegate.goBack();
	}
	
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
    public SharedPreferences getSharedPreferences(){
    	return delegate.getSharedPreferences();
	}
	
	/**
	 * Each helper casts without checking, so an id of another view type throws ClassCastException,
	 * while an id that is not found yields null.
	 */
	public TextView getTextView(int id){
		return (TextView)this.findViewById(id);
	}
	
	public EditText getEditText(int id){
		return (EditText)this.findViewById(id);
	}
	
	public EditText getEditText(View v, int id){
		return (EditText)v.findViewById(id);
	}
	
	public ImageView getImageView(int id){
		return (ImageView)this.findViewById(id);
	}
	
	public ViewGroup getViewGroup(int id){
		return (ViewGroup)this.findViewById(id);
	}
	
	public WebView getWebView(int id){
		return (WebView)this.findViewById(id);
	}
	
	public TextView getTextView(View v, int id){
		return (TextView)v.findViewById(id);
	}
	
	public ImageView getImageView(View v, int id){
		return (ImageView)v.findViewById(id);
	}
	
	public ViewGroup getViewGroup(View v, int id){
		return (ViewGroup)v.findViewById(id);
	}
	
	public WebView getWebView(View v, int id){
		return (WebView)v.findViewById(id);
	}
	
	public void showProgressDialog(){
		if(!isFinishing()){
			this.showProgressDialog("正在加载中...");
		}
	}
	
	/**
	 * A null loadingInfo hides the text line instead of showing it. Calls made while finishing are
	 * dropped.
	 */
	public void showProgressDialog(String loadingInfo){
		if(!isFinishing()){
			Message message = new Message();
			message.what = 998;
			message.obj = loadingInfo;
			handle.sendMessage(message);
		}
	}
	
	/**
	 * While finishing, message 999 would do nothing because its branch skips finishing activities,
	 * so the stop and dismiss are posted directly. Otherwise 999 hides the dialog in queue order
	 * after any pending show.
	 */
	public void dismissProgressDialog(){
		if(isFinishing()){
			if(pBar.isShowing()){
				getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						loadingView.stop();
						pBar.dismiss();		
					}
				});
			}
		}else{
			handle.sendEmptyMessage(999);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// pBar is null only if creation failed before the builder ran. Dismissing here stops a
		// still-showing dialog from outliving its activity.
		if(pBar != null && pBar.isShowing()){
			loadingView.stop();
			pBar.dismiss();
		}
	}
	
	public KDialog getProgressDialog(){
		return this.pBar;
	}
	
	/**
	 * Uses msg.toString(), so a null msg throws NullPointerException.
	 */
	public void toast(Object msg){
		KDialogHelper.showToast(this, msg.toString());
	}
	
	

	public static void showToast(Activity c, String s) {
		Toast.makeText(c, s, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onBackPressed() {
		// Hides the dialog before the default back handling so a back press during loading leaves
		// no spinner behind.
		this.dismissProgressDialog();
		super.onBackPressed();
	}
	
	Handler handle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 997 inflates widget_progress and binds the spinner and text that messages
			// 998 and 999 rely on.
			if(msg.what == 997){
				if(!isFinishing()){
					View v = getLayoutInflater().inflate(R.layout.widget_progress, null);
					loadingView = (RotateLoading) v.findViewById(R.id.loading);
					loadingText = (TextView) v.findViewById(R.id.content);
					pBar.setContentView(v);
					pBar.setCanceledOnTouchOutside(false);
				}
			}else if(msg.what == 998){
				if(!isFinishing()){
					String loadingInfo = (String) msg.obj;
					
					if(loadingInfo != null){
						loadingText.setVisibility(View.VISIBLE);
						loadingText.setText(loadingInfo);
					}else{
						loadingText.setVisibility(View.GONE);
					}
					// Only the first of repeated show requests starts the spinner and shows the
					// dialog. Later requests only update the text.
					if(!pBar.isShowing()){
						loadingView.start();
						pBar.show();
					}
				}
			}else if(msg.what == 999){
				if(!isFinishing()){
					if(pBar.isShowing()){
						loadingView.stop();
						pBar.dismiss();		
					}
				}
			}
		}
	};
	private Context mContext;

}
