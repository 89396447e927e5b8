/*
 * Verifies the signed-in user with an SMS code. onCreate shows the user's mobile number masked.
 * getCode asks the server for a code, then runs a 59-second countdown on a worker thread that
 * posts messages to the activity's handler. toBind submits the typed code and, on success, opens
 * the main tab screen. Leaving by the back key or the back view wipes the stored username and
 * password first.
 */
package com.dallalix.kdmoa.activity.common;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.common.KDialogHelper;

/**
 * @todo 平台注册验证
 */
@InjectLayout(id=R.layout.common_bind)
public class BindActivity extends CommonBaseActivity {

	@InjectView
	private EditText code;
	
	@InjectView
	private TextView getCode;

	@InjectView
	private TextView phoneNum;

	@InjectView(id=R.id.back,onClick="backClick")
	private View backBtn;
	
	private Handler handle ;
	/**
	 * Seconds left in the countdown; the worker thread writes it and handleMessage reads it on the
	 * UI thread.
	 */
	private int second;
	
	private AsyncTask<Void, Void, KMessage<String>> task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle = this.getHandler();
		phoneNum.setText(this.getPhoneNum());
	}
	
	@Override
	public void onBackPressed() {
		clearNamePwd();
		super.onBackPressed();
	}
	
	public void backClick(View v){
		clearNamePwd();
		this.finish();
	}


	private String getPhoneNum(){
		// Masks digits 3 to 7: "13812345678" becomes "138*****678". A number that is not 11
		// characters long goes through dividePhoneNum first, and a null number yields "".
		String phone = this.getUserGroup().getKedaUser().getMobilePhone();
		if(phone !=null&& phone.length()!=11){
			phone = dividePhoneNum(phone);
		}
		StringBuffer sb = new StringBuffer();
		if(phone!=null)
		for (int i = 0; i < phone.length(); i++) {
			if(i<3){
				sb.append(phone.charAt(i));
			}else if(i<=7){
				sb.append("*");
			}else{
				sb.append(phone.charAt(i));
			}
		}
		return sb.toString();
	}

	/**
	 * 分割手机号码
	 */
	private String  dividePhoneNum(String phone){
		// Skips characters until the first '1', then takes digits until it has 11 or meets a
		// non-digit. For example, "+86 13812345678" yields "13812345678". With no '1' the result
		// is "", and an early non-digit leaves a shorter string.
		try{
			char[] phoneChars = phone.toCharArray();
			int addLength =0;
			StringBuffer sb = new StringBuffer(11);
			for(int i=0;i<phoneChars.length&&sb.length()!=11;i++){
				if(addLength==0){//还没开始添加判断重新开始11个
					if(phoneChars[i]=='1'){
						sb.append(phoneChars[i]);
						addLength++;
					}
				}else{
					if (phoneChars[i] < '0' || phoneChars[i] > '9') {
						break;
					}
					sb.append(phoneChars[i]);
					addLength++;
				}
			}
			phone = sb.toString();
		}catch (Exception e){}
		return phone;
	}


	/**
	 * 清除用户名密码
	 */
	private void clearNamePwd(){
		// Overwrites both saved values with empty strings rather than removing the keys; commit
		// writes them synchronously.
		this.getSharedPreferences().edit().putString("username", "").putString("password", "").commit();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 1 shows the remaining seconds; any other message restores the "获取" label and
		// re-enables the getCode view. Returning false leaves the message unconsumed.
		if(msg.what == 1){
			getCode.setText(String.valueOf(second)+"秒");
		}else{
			getCode.setText("获取");
			getCode.setEnabled(true);
		}
		return false;
	}

	public void getCode(final View view){
		// The view stays disabled until the countdown ends, so repeat taps cannot start a second
		// countdown thread.
		if(!view.isEnabled()){
			return;
		}
		view.setEnabled(false);
		new Thread(){
			public void run() {
				// The request runs on the worker thread before the countdown, so the countdown
				// begins only after the request returns.
				getCommonBiz().getCode();
				second = 59;
				while(second>0){
					handle.sendEmptyMessage(1);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {}
					second--;
				}
				handle.sendEmptyMessage(2);
			}
		}.start();
	}
	
	public void toBind(View view){
		showProgressDialog();
		task = new AsyncTask<Void, Void, KMessage<String>>() {
			@Override
			protected KMessage<String> doInBackground(Void... params) {
				// Reads the code field from the background thread and sends it to the server.
				return getCommonBiz().toBind(code.getText().toString());
			}
			protected void onPostExecute(KMessage<String> result) {
				dismissProgressDialog();
				// The sid is checked only when dealMessage accepts the result; sid 1 means
				// verified, and anything else shows the server's description.
				if(dealMessage(result)){
					if(result.getSid()==1){
						KDialogHelper.showToast(self(), "验证成功");
						BindActivity.this.finish();
						BindActivity.this.startActivity(MainHomeTabActivity.class);
					}else{
						KDialogHelper.showToast(BindActivity.this.self(), result.getDesc());
					}
				}
				super.onPostExecute(result);
			}
		};
		task.execute();
	}
}
