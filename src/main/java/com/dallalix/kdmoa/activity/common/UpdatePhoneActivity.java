/*
 * Displays the current user's mobile number, refreshed on every resume, and passes the goUntyPhone
 * click to MainHomeActivityBtnHandler.goUntyPhone.
 */
package com.dallalix.kdmoa.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;

/**
 * @Description 检查手机
 */
@InjectLayout(id = R.layout.common_update_phone)
public class UpdatePhoneActivity extends CommonBaseActivity {

	@InjectView
	private TextView mobilePhone;
	private MainHomeActivityBtnHandler menuHandle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuHandle = new MainHomeActivityBtnHandler(this);
		mobilePhone.setText(getUserGroup().getKedaUser().getMobilePhone());
	}

	@Override
	protected void onResume() {
		super.onResume();
		//显示当前用户手机号
		mobilePhone.setText(getUserGroup().getKedaUser().getMobilePhone());
	}

	public void goUntyPhone(View v) {
		menuHandle.goUntyPhone();
	}
	


}
