package com.dallalix.kdmoa.activity.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavel.app.ActivityManager;
import com.seldavel.ui.StatusBarUtil;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.BaseTabActivity;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.activity.contacts.ContactsActivity;
import com.dallalix.kdmoa.activity.todo.TodoListActivity;
import com.dallalix.kdmoa.common.KDialogHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class MainHomeTabActivity extends BaseTabActivity {

	private View launcherLogo;
	private View loadingImage;
	private TextView todoNums; // 消息数量
	/**
	 * 全局广播接受者,接收添加 消息广播 的广播
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("TODO_NUM_CHANGE")) {
				int todoNumsInt = intent.getIntExtra("todoNums", 0);
				
				Log.d("test11", "----TabActivity---num :: " + todoNumsInt);
				
				// The icon badge is set only on two manufacturer strings. One calls a launcher
				// content provider. The other sends a badge broadcast with the count capped at 99,
				// for example 150 becomes 99 and 42 stays 42.
				if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
					setHuaWeiBadgeNum(todoNumsInt);
				} else if (!Build.MANUFACTURER.equalsIgnoreCase("xiaomi")
						&& Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
					int sanmsung;
					if (todoNumsInt > 99) {
						sanmsung = 99;
					}else {
						sanmsung = todoNumsInt;
					}
					setBadgeOfSumsung(context, sanmsung);
				}
				// The in-app counter is not capped. INVISIBLE rather than GONE keeps its layout
				// space when the count is zero.
				if (todoNumsInt < 1) {
					todoNums.setVisibility(View.INVISIBLE);
				} else {
					todoNums.setVisibility(View.VISIBLE);
					todoNums.setText(String.valueOf(todoNumsInt));
				}
			}
		}
	};
	
	private int pressed = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTitleBarColor(false);
		setContentView(R.layout.common_main_home_tab);
		super.onCreate(savedInstanceState);
		
		launcherLogo = findViewById(R.id.loadingDefault);
		loadingImage = findViewById(R.id.loadingImage);
		todoNums = (TextView) findViewById(R.id.todoNums);
		todoNums.setVisibility(View.INVISIBLE);

		Intent mainHomeIntent = new Intent(this, MainHomeActivity.class);
		Intent todoIntent = new Intent(this, TodoListActivity.class);
		Intent contactsIntent = new Intent(this, ContactsActivity.class);
		Intent meIntent = new Intent(this, SelfInfoActivity.class);
		
		RadioButton mainHomeRadio = (RadioButton) findViewById(R.id.radio_button0);
		RadioButton todoRadio = (RadioButton) findViewById(R.id.radio_button1);
		RadioButton contactsRadio = (RadioButton) findViewById(R.id.radio_button2);
		RadioButton meRadio = (RadioButton) findViewById(R.id.radio_button3);

		// A LinkedHashMap keeps insertion order, so the tabs follow the order of the put calls.
		LinkedHashMap<Intent, RadioButton> map = new LinkedHashMap<Intent, RadioButton>();
		map.put(mainHomeIntent, mainHomeRadio);
		map.put(todoIntent, todoRadio);
		map.put(contactsIntent, contactsRadio);
		map.put(meIntent, meRadio);

		super.setupIntent(map);
		
		dealAnimation();

		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("TODO_NUM_CHANGE");
		broadcastManager.registerReceiver(myReceiver,mFilter);
		
		// 推送过来时，处理页面到待办中心
		String actionTag = getIntent().getStringExtra("action_tag");
		if (actionTag != null && (actionTag.startsWith("0001") || actionTag.equals("9999")))  {
			mainHomeRadio.setChecked(false);
			todoRadio.setChecked(true);
			contactsRadio.setChecked(false);
			meRadio.setChecked(false);
		}
		
		getSharedPreferences("crash", Context.MODE_PRIVATE);
		
		if (Build.VERSION.SDK_INT >= 23) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		StatusBarUtil.setColorWithColorResourceId(this, R.color.white);
	}
	
	/**
	 * Sends the count as a system-wide broadcast. The package and the LoginActivity class name
	 * identify which app entry the badge belongs to.
	 */
	private static void setBadgeOfSumsung(Context context, int count) {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", "com.dallalix.kdmoa");
		intent.putExtra("badge_count_class_name", "com.dallalix.kdmoa.activity.common.LoginActivity");
		context.sendBroadcast(intent);
	}
	
	/**
	 * Reaches a vendor field "extraNotification" by reflection to set a message count. If
	 * reflection fails the error is only printed, and the empty notification is still posted with
	 * id 0.
	 */
	private static void xiaoMiBadgeNum(Context context, int num) {
	    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    Notification.Builder builder = new Notification.Builder(context).setContentTitle("").setContentText("").setSmallIcon(R.drawable.icon);
	    Notification notification = builder.build();
	    try {
	        Field field = notification.getClass().getDeclaredField("extraNotification");
	        Object extraNotification = field.get(notification);
	        Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
	        method.invoke(extraNotification, num);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    mNotificationManager.notify(0, notification);
	}
	
	/**
	 * Calls the "change_badge" method of a launcher settings provider with the package, the
	 * LoginActivity class and the count. Any exception is swallowed.
	 */
	public void setHuaWeiBadgeNum(int num) {
	    try {
	        Bundle bunlde = new Bundle();
	        bunlde.putString("package", "com.dallalix.kdmoa"); //包名
	        bunlde.putString("class", "com.dallalix.kdmoa.activity.common.LoginActivity");  //Activity类名
	        bunlde.putInt("badgenumber", num);  
	        this.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), 
	        		"change_badge", null, bunlde);
	    } catch (Exception e) {
	    	e.toString();
	    }
	}
	
	private void dealAnimation() { // 处理进入首页的动画
		String fromFlag = getIntent().getStringExtra("flag");
		// Logo timing: it fades and slides up 200 px over 1 s, then the loading image is hidden.
		// The background starts fading only after a 2 s offset and runs for 2 s, so the gesture
		// check starts at about 4 s.
		if (fromFlag != null && fromFlag.equals("FromLogin")) {
			launcherLogo.setVisibility(View.VISIBLE);
			final Animation animBackground = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
			
			animBackground.setDuration(2000);
			animBackground.setStartOffset(2000);
			final AnimationSet animLogo = new AnimationSet(true);
			Animation anim1 = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
			anim1.setDuration(1000);
			Animation anim2 = new TranslateAnimation(0, 0, 0, -200);
			anim2.setDuration(1000);
			animLogo.addAnimation(anim1);
			animLogo.addAnimation(anim2);
			
			animLogo.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					loadingImage.setVisibility(View.GONE);
				}
			});
			animBackground.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					launcherLogo.setVisibility(View.GONE);
					dealGestureCheck(true);
				}
			});
			launcherLogo.startAnimation(animBackground);
			loadingImage.startAnimation(animLogo);
		} else {
			dealGestureCheck(true);
		}
		
	}
	
	/**
	 * 处理手势密码检查
	 */
	private void dealGestureCheck(boolean notice) {
		final SharedPreferences sp = getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Lock settings are keyed per account. The lock counts as enabled until the user turns it
		// down, and a stored gesture key means one was already set.
		if (sp.getBoolean("isOpenGestureLock-" + getAccount(), true)) {
			String gestureKey = sp.getString("gestureKey-" + getAccount(), null);
			if (gestureKey != null) { // 设置过手势锁, 并且已打开
				startActivity(new Intent(this, GestureLockCheckActivity.class));
			} else if (notice) {
				KDialogHelper.showDialog(
						this, 
						"提示", "是否需要设置手势密码？", 
						"设置", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(MainHomeTabActivity.this, GestureLockSettingActivity.class));
								dialog.dismiss();
							}
						}, 
						"不用", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Choosing not to set a gesture stores false for this account, so
								// later launches skip both the check and this prompt.
								sp.edit().putBoolean("isOpenGestureLock-" + getAccount(), false).commit();
								dialog.dismiss();
							}
						},
						true
						);
			}
		}
	}
	
	public String getAccount() {
		return ((KDApplication)getApplication()).getUserGroup().getKedaUser().getAccount();
	}
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	
	/**
	 * back key code
	 */
	@Override
	public void onBackPressed() {
		// First press: pressed goes from 0 to 1, a hint is shown, and a timer resets the count
		// after 3 s. A second press in that window takes pressed to 2 and passes the check below.
		if (pressed++ == 0) {
			Toast.makeText(this, getString(R.string.tips_again_press_for_quit), Toast.LENGTH_SHORT).show();
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					pressed = 0;
				}
			}, 3000);
		}
		if (pressed > 1) {
			// Clears the activities tracked by ActivityManager and then ends the whole process,
			// not just this activity.
			ActivityManager.clear();
			overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			System.exit(0);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isProcessed = false;
		// Back is handled on key down and consumed here, so the down event never reaches the
		// default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
			isProcessed = true;
		} else {
			// delegate to super
			isProcessed = super.dispatchKeyEvent(event);
		}
		return isProcessed;
	}
}
