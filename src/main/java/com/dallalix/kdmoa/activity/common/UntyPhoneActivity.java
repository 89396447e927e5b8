/*
 * Shows the signed-in user's mobile number, requests a verification code for it, and submits that
 * code to bind the phone. getUntyCode checks the number with isPhone, disables the tapped view,
 * and enables the bind button. It then starts a countdown thread that posts message 1 each second
 * and message 2 at the end to the handler, and fetches the code through CommonBiz in the
 * background. unty_Checkcode sends account, EHR pk, phone and code through EhrBiz.bindPhone; on
 * sid 1 it navigates on via menuHandle and finishes. The field second is written by the countdown
 * thread and read in handleMessage.
 */
package com.dallalix.kdmoa.activity.common;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.KUser;
import com.dallalix.kdmoa.biz.CommonBiz;
import com.dallalix.kdmoa.biz.EhrBiz;
import com.dallalix.kdmoa.common.KDialogHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description 绑定手机
 */
@InjectLayout(id = R.layout.activity_unty_phone)
public class UntyPhoneActivity extends CommonBaseActivity {

	@InjectView
	private Button btn_unty_phone;// 绑定手机
	@InjectView
	private EditText unty_check_code;// 绑定手机验证码
	@InjectView
	private TextView show_current_phone_num;// 当前绑定手机号
	@InjectView
	private TextView unty_checkcode;// 获取验证码

	/**
	 * Counts down from 59 on the worker thread; handleMessage shows whatever value it holds when
	 * message 1 is handled.
	 */
	private int second;// 验证码倒计时秒数

	/**
	 * Set in onCreate; the countdown thread in getUntyCode posts to it, so it must exist before
	 * that method runs.
	 */
	private Handler handle;
	
	private MainHomeActivityBtnHandler menuHandle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle = getHandler();
		
		menuHandle= new MainHomeActivityBtnHandler(this);

		// The bind button starts disabled with the not-pressed background and is only enabled once
		// a code has been requested.
		btn_unty_phone.setBackgroundResource(R.drawable.btn_blue_not_pressed);
		btn_unty_phone.setEnabled(false);
		// The cursor stays hidden until the field is tapped (see the listener below).
		unty_check_code.setCursorVisible(false);
		show_current_phone_num.setText(getUserGroup().getKedaUser().getMobilePhone());
		unty_check_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				unty_check_code.setCursorVisible(true);

			}
		});

	}
	@Override
	protected void onResume() {
		super.onResume();
		//重新显示手机号
		show_current_phone_num.setText(getUserGroup().getKedaUser().getMobilePhone());
	}

	/**
	 * 获取验证码
	 */
	public void getUntyCode(View v) {
		// Reads the number from the label rather than the user object, so it is whatever onCreate
		// or onResume last displayed.
		final String checkPhone = show_current_phone_num.getText().toString();
		boolean isPhone = isPhone(checkPhone);
		if (isPhone) {
			// v is disabled right after this check, so further taps do nothing until it is enabled
			// again, which keeps a second countdown and request from starting.
			if (v.isEnabled()) {
				v.setEnabled(false);
				btn_unty_phone.setEnabled(true);
				btn_unty_phone
						.setBackgroundResource(R.drawable.btn_blue_unty_background);
				new Thread() {

					@Override
					public void run() {
						// Sends message 1 fifty-nine times, one second apart, with second at 59,
						// 58, …, 1; message 2 follows after about 59 s.
						second = 59;
						while (second > 0) {

							handle.sendEmptyMessage(1);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
							second--;
						}
						handle.sendEmptyMessage(2);
					};
				}.start();

				// Runs at the same time as the countdown and asks CommonBiz.getCode for a code for
				// checkPhone off the main thread.
				new AsyncTask<Void, Void, KMessage<String>>() {

					@Override
					protected KMessage<String> doInBackground(Void... params) {
						CommonBiz biz = new CommonBiz(getKDApplication());
						return biz.getCode(checkPhone);
					}

					@Override
					protected void onPostExecute(KMessage<String> result) {
						if (result != null && result.getSid() == 1
								&& result.getInfo() != null) {
						}

					}
				}.execute();
			}
		}
	}

	/**
	 * 绑定手机
	 */
	public void unty_Checkcode(View v) {
		final String checkCodeStr = unty_check_code.getText().toString();
		// An empty code only shows a toast, and no request is made.
		if (checkCodeStr.isEmpty()) {
			toast("验证码不能为空");
		} else {
			new AsyncTask<Void, Void, KMessage<String>>() {

				@Override
				protected void onPreExecute() {
					// The dialog is dismissed in onPostExecute on both the success and the failure
					// path.
					showProgressDialog();
					super.onPreExecute();
				}

				@Override
				protected KMessage<String> doInBackground(Void... params) {
					// The request carries the account, the EHR user's pk, the Keda user's mobile
					// number and the typed code.
					KUser user = new KUser();
					user.setAccount(getAccount());
					user.setPk(getUserGroup().getEhrUser().getPk());
					user.setMobilePhone(getUserGroup().getKedaUser().getMobilePhone());// 手机号
					user.setCheckCode(checkCodeStr);// 验证码
					return new EhrBiz(getKDApplication()).bindPhone(user);
				}

				@Override
				protected void onPostExecute(KMessage<String> result) {
					dismissProgressDialog();
					// sid 1 means success: the desc is toasted, goBindCheckPhone is called and
					// this screen closes; any other sid shows desc through KDialogHelper and keeps
					// the screen open.
					if (result.getSid() == 1) {
						toast("" + result.getDesc());
						menuHandle.goBindCheckPhone();
						finish();
					} else {
						KDialogHelper.showToast(self(), result.getDesc());
					}
				}

			}.execute();
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// what 1 updates the label, e.g. "59秒重新获取". Any other what restores the label, re-enables
		// unty_checkcode and disables the bind button again, so a new code must be requested.
		if (msg.what == 1) {
			unty_checkcode.setText(String.valueOf(second) + "秒重新获取");
		} else {
			unty_checkcode.setText("获取验证码");
			unty_checkcode.setEnabled(true);
			btn_unty_phone.setEnabled(false);
		}
		return false;
	}

	/**
	 * 验证手机号
	 */
	public boolean isPhone(String phone) {
		// 手机号正则表达式
		String regex = "^((13[0-9])|(14[579])|(15([0-3]|[5-9]))|(166)|(17[0135678])|(18[0-9])|(19[89]))\\d{8}$";
		// The pattern is compiled on each call and needs 11 digits: a listed three-digit prefix
		// plus eight digits. For example, "13812345678" matches, while "14412345678" fails, shows
		// the toast and returns false.
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(phone);
		boolean isMatch = m.matches();
		if (!isMatch) {
			toast("手机号格式不正确，请在pc端EHR自主平台修改");
		}
		return isMatch;
	}

}
