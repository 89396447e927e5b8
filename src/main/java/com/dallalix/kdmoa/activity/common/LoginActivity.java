/*
 * Signs a user in and sends them on into the app. onCreate resets session state, records the
 * action tag and restores saved credentials. Once the phone-state and call-log permissions are
 * granted, it logs in automatically unless the screen was opened after a logout or timeout. A
 * login runs in an AsyncTask that sends device details with the credentials. The result comes back
 * through the activity handler as MASK_GONE_DO_NOTHING or MASK_GONE_GO_SYSTEM. handleMessage turns
 * these into the splash exit animation and alerts, or into MainHomeTabActivity or BindActivity
 * depending on whether the account is bound.
 */
package com.dallalix.kdmoa.activity.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.seldavel.app.ActivityManager;
import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.util.Util4Des;
import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.permission.Permission;
import com.dallalix.kdmoa.activity.permission.PermissionResult;
import com.dallalix.kdmoa.bean.common.AppGrid;
import com.dallalix.kdmoa.bean.common.DevInfo;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.KUser;
import com.dallalix.kdmoa.bean.common.KUserGroup;
import com.dallalix.kdmoa.common.DBHelper;
import com.dallalix.kdmoa.common.KCacheManager;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KDialogHelper;
import com.dallalix.kdmoa.common.KSessionManager;

import java.util.List;

@InjectLayout(id = R.layout.common_login)
public class LoginActivity extends CommonBaseActivity {
	/**
	 * Handler message codes: 1 leaves the login screen for the app after success, while 2 only
	 * removes the splash and shows an optional error text carried in msg.obj.
	 */
	private static final int MASK_GONE_GO_SYSTEM = 1;
	private static final int MASK_GONE_DO_NOTHING = 2;
	/**
	 * Request code checked in onActivityResult for the overlay-permission result.
	 */
	private static final int OVRELAY = 110110;
	private static final String REQUEST_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
	private static final String READ_CALL_LOG = "android.permission.READ_CALL_LOG";
	@InjectView(id = R.id.username)
	private AutoCompleteTextView usernameEdit;
	@InjectView(id = R.id.img2)
	private View cleanUsername;
	@InjectView(id = R.id.password)
	private EditText passwordEdit;
	@InjectView(id = R.id.img4)
	private View cleanPassword;
	@InjectView(id = R.id.loadingDefault)
	private View launcherLogo;
	@InjectView(id = R.id.loginFrame)
	private View loginFrame;
	@InjectView(id = R.id.logo)
	private View comlogo;
	@InjectData(key = "action_flag")
	String intentFlag;

	@InjectData(key="action_tag")
	String action_tag;

	/**
	 * Values of the "action_flag" extra that stop automatic login; forgetGestureKey in
	 * GestureLockCheckActivity sends FLAG_LOGOUT.
	 */
	public final static String FLAG_TIMEOUT = "FromTimeout";
	public final static String FLAG_LOGOUT = "FromSetting";

	private AsyncTask<Void, Integer, KMessage<KUserGroup>> loginTask;
	private String[] REQUEST_PERMISSIONS = {REQUEST_READ_PHONE_STATE, READ_CALL_LOG};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isStatusBarCanSetColor(false);
		super.onCreate(savedInstanceState);
		clearApplicationSessions();

		// A launching URI's "action_tag" query parameter wins. Otherwise an injected extra is kept
		// only if it starts with "0000|", and anything else clears the tag so an earlier one does
		// not linger.
		if(getIntent().getData()!=null){
			getKDApplication().setAction_tag(getIntent().getData().getQueryParameter("action_tag"));
		}else if(action_tag!=null&&!TextUtils.isEmpty(action_tag)&&action_tag.startsWith("0000|")){
			getKDApplication().setAction_tag(action_tag);
		}else{
			getKDApplication().setAction_tag("");
		}

		addListeners();
		initOthers();
		DBHelper.buildDatabase(this);
	}

	@SuppressWarnings("ConstantConditions")
	public void addListeners() {
		comlogo.setOnTouchListener(null);

		usernameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Offers one suggestion: the typed text with a fixed suffix beginning with "@".
				// Once the text contains "@", the adapter is left as it was.
				if (!s.toString().contains("@")) {
					String[] books = {s.toString() + "@company.example"};
					ArrayAdapter<String> aa = new ArrayAdapter<String>(LoginActivity.this,
							android.R.layout.simple_dropdown_item_1line, books);
					usernameEdit.setAdapter(aa);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0)
					cleanUsername.setVisibility(View.VISIBLE);
				else
					cleanUsername.setVisibility(View.GONE);
			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0)
					cleanPassword.setVisibility(View.VISIBLE);
				else
					cleanPassword.setVisibility(View.GONE);

			}
		});
	}

	//初始化的一些动作
	public void initOthers() {
		// Runs before the permission check so that LoginAuto sees the restored fields.
		restoreLoginInformation();
		Permission.checkPermisson(this, REQUEST_PERMISSIONS, new PermissionResult() {
			@Override
			public void success() {
				LoginAuto();
			}

			@Override
			public void fail() {
				// Without the permissions no login is attempted; the splash is just removed after
				// one second.
				getHandler().sendEmptyMessageDelayed(MASK_GONE_DO_NOTHING, 1000);
			}
		});


	}

	private void LoginAuto() {
		//判断是超时进来还是注销进来
		if (FLAG_LOGOUT.equals(intentFlag)
				|| FLAG_TIMEOUT.equals(intentFlag)) {
			// Hiding the splash makes doNetLogin show a progress dialog instead when the user
			// later logs in by hand.
			launcherLogo.setVisibility(View.GONE);
			return;
		}

		//判断本地是否保存有账号密码，有直接登录
		String username = usernameEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		// Both stored fields must be non-empty; otherwise the splash is removed after one second
		// and the form is left for the user.
		if (!"".equals(username) && !"".equals(password)) {
			doNetLogin();
		} else {
			getHandler().sendEmptyMessageDelayed(MASK_GONE_DO_NOTHING, 1000);
		}
	}

	@Override
	protected void onStop() {
		// Dismisses any progress dialog when the screen is left, for example after handleMessage
		// finishes this activity.
		dismissProgressDialog();
		super.onStop();
	}

	private void doNetLogin() {
		// Start time and field values are taken on the UI thread before the task runs, so edits
		// made during the request do not change it.
		final long start = System.currentTimeMillis();
		final String account = usernameEdit.getText().toString();
		final String password = passwordEdit.getText().toString();
		loginTask = new AsyncTask<Void, Integer, KMessage<KUserGroup>>() {
			@Override
			protected void onPreExecute() {
				// While the splash is still shown it stands in for progress; otherwise a
				// cancellable dialog appears, and cancelling it cancels the task.
				if (launcherLogo.getVisibility() == View.GONE) {
					getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (loginTask != null && !loginTask.isCancelled()) {
								loginTask.cancel(true);
							}
						}
					});
					showProgressDialog();
				}
				super.onPreExecute();
			}

			@Override
			protected KMessage<KUserGroup> doInBackground(Void... ps) {
				KMessage<KUserGroup> message = null;
				try {
					DevInfo dev = new DevInfo();
					dev.setDevId(getKDApplication().getDevId());
					dev.setDevName(Build.MODEL);
					dev.setOs(KConstants.OS);
					dev.setVer(String.valueOf(Build.VERSION.SDK_INT));
					KUser user = new KUser();
					user.setDev(dev);
					user.setAccount(account);
					user.setPassword(password);
					// Any exception here is logged and leaves message null, which onPostExecute
					// treats as a network error.
					message = getCommonBiz().login(user);
				} catch (Exception e) {
					Util4Log.e("------Login Exception------", e);
				}
				return message;
			}

			@Override
			protected void onPostExecute(KMessage<KUserGroup> result) {
				// Stops if the activity has finished while the request ran.
				if (isActivityFinished()) {
					return;
				}

				long end = System.currentTimeMillis();
				// Only sid 1 counts as success. Otherwise the reply's error text, or the generic
				// network message when there is no reply, goes to handleMessage.
				if (result == null || result.getSid() != 1) {
					dismissProgressDialog();
					Message msg = new Message();
					msg.what = MASK_GONE_DO_NOTHING;
					if (result == null) {
						msg.obj = getString(R.string.tips_net_error);
					} else {
						msg.obj = result.getDesc();
					}
					getHandler().sendMessage(msg);
					return;
				}
				// Keeps the splash up a little: a reply after 500 ms still waits a full 2000 ms
				// more before moving on, while a reply after 2500 ms moves on at once.
				if ((end - start) < 2000) {
					handleLoginSuccess(result.getInfo(), 2000);
				} else {
					handleLoginSuccess(result.getInfo(), 0);
				}
			}
		};
		loginTask.execute();
	}

	//登录按钮的点击事件，暴露的接口
	public void loginBtnClick(View v) {
		// Normalizes the account before it is checked and saved, so " User " becomes "user".
		usernameEdit.setText(usernameEdit.getText().toString().trim().toLowerCase());

		hiddenKeyboard(usernameEdit);
		hiddenKeyboard(passwordEdit);

		// Sessions are cleared before the empty-field check, so an invalid attempt still drops
		// them.
		clearApplicationSessions();

		//判断用户名密码是否有一个为空
		if ("".equals(usernameEdit.getText().toString())
				|| "".equals(passwordEdit.getText().toString())) {
			showToast(this, getString(R.string.tips_uname_pass_null));
			return;
		}
		saveLoginInformation();

		doNetLogin();
	}

	private void saveLoginInformation() {
		SharedPreferences sp = getSharedPreferences();
		String un = usernameEdit.getText().toString();
		// The password is stored encrypted; restoreLoginInformation reverses this with the same
		// key at the next start.
		String encryptedPassword = Util4Des.encrypt(passwordEdit.getText().toString(), "CHANGEME");
		sp.edit().putString("username", un).putString("password", encryptedPassword).commit();
	}

	private void restoreLoginInformation() {
		SharedPreferences sp = getSharedPreferences();
		String un = sp.getString("username", "");
		usernameEdit.setText(un);
		String password = Util4Des.decrypt(sp.getString("password", ""), "CHANGEME");
		passwordEdit.setText(password);
	}

	//登录成功,保存信息,设置信息等，写入数据库信息
	private void handleLoginSuccess(KUserGroup data, int delay) {
		// Stored on the application first, because the menu config is read back through
		// getKDApplication on the next line.
		getKDApplication().setUserGroup(data);

		try {
			List<AppGrid> userGroupconfig = getKDApplication().getUserGroup().getMenuConfig();
			if (!TextUtils.isEmpty(userGroupconfig.toString()))
				DBHelper.InsertMenuConfig(this, userGroupconfig);
		} catch (Exception e) {
			// A failure here only shows a toast; the session is still saved and navigation still
			// goes ahead.
			showToast(this, "获取数据出错" + e.toString());
		}
		KSessionManager.saveSession(data, self());
		KCacheManager.setCacheAccount(usernameEdit.getText().toString());
		// Navigation waits for the delay chosen in onPostExecute; a delay of 0 posts the message
		// at once.
		getHandler().sendEmptyMessageDelayed(MASK_GONE_GO_SYSTEM, delay);
	}

	//前面的传送过来的消息处理
	@Override
	public boolean handleMessage(Message msg) {
		//登录成功进入的时候
		if (msg.what == MASK_GONE_GO_SYSTEM) {
			//判断有无绑定过账号ID
			if(getUserGroup().getKedaUser().isBind()) {
				//如果有登录画面，选择动画进入
				if (launcherLogo.getVisibility() != View.GONE) {
					// Coming from the splash, the launching intent's action tag and a "FromLogin"
					// flag are passed on, and overridePendingTransition(-1, -1) is applied.
					Intent intent=new Intent(this,MainHomeTabActivity.class);
					intent.putExtra("action_tag",getIntent().getStringExtra("action_tag"));
					intent.putExtra("flag", "FromLogin");
					startActivity(intent);
					overridePendingTransition(-1, -1);
					finish();
				} else {
					//否则直接跳转进入MainHomeTabActivity
					startActivity(MainHomeTabActivity.class);
					finish();
				}
			}else{
				// Accounts not yet bound go to BindActivity instead of the main screen.
				startActivity(BindActivity.class);
				finish();
			}
		} else if (msg.what == MASK_GONE_DO_NOTHING) {
			// With the splash up, the logo fades and moves 200 px up over one second; any error
			// alert waits until that animation ends.
			if (launcherLogo.getVisibility() != View.GONE) {
				String desc = msg.obj == null ? null : msg.obj.toString();
				AnimationSet as = createAnim();
				as.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation anim) {
					}

					@Override
					public void onAnimationRepeat(Animation anim) {
					}

					@Override
					public void onAnimationEnd(Animation anim) {
						launcherLogo.setVisibility(View.GONE);
						if (desc != null) {
							KDialogHelper.showAlert(LoginActivity.this, getString(R.string.tips), desc);
						}
					}
				});
				Animation show = new AlphaAnimation(0, 1.0f);
				show.setDuration(1000);
				// The one-second offset starts the form's fade-in as the logo animation finishes,
				// so the fade runs from 1000 to 2000 ms.
				show.setStartOffset(1000);
				loginFrame.startAnimation(show);
				launcherLogo.startAnimation(as);
			} else {
				if (msg.obj != null) {
					KDialogHelper.showAlert(this, getString(R.string.tips), msg.obj.toString());
				}
			}
		}
		// Every message is reported as handled, including unknown codes.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Clears the tracked activities before the default back handling closes this one.
		ActivityManager.clear();
		super.onBackPressed();
	}

	private AnimationSet createAnim() {
		// Passing true makes both animations share the set's interpolator.
		AnimationSet as = new AnimationSet(true);
		Animation anim1 = AnimationUtils.loadAnimation(self(), android.R.anim.fade_out);
		anim1.setDuration(1000);
		Animation anim2 = new TranslateAnimation(0, 0, 0, -200);
		anim2.setDuration(1000);
		as.addAnimation(anim1);
		as.addAnimation(anim2);
		return as;
	}

	//两个按钮的清除监听
	public void cleanUsername(View v) {
		usernameEdit.setText("");
		// Saves straight away, so the cleared field is also cleared in preferences and automatic
		// login stops at the next start.
		saveLoginInformation();
	}

	public void cleanPassword(View v) {
		passwordEdit.setText("");
		saveLoginInformation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Settings.canDrawOverlays exists only from API 23, hence the version check.
		if(requestCode == OVRELAY && android.os.Build.VERSION.SDK_INT >= 23){
			if (!Settings.canDrawOverlays(this)) {
				showToast(this, "没有授予悬浮框权限");
			}
		}
	}
}
