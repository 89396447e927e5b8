package com.dallalix.kdmoa.activity.zxing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectView;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDBaseActivity;

/**
 * 扫一扫. No camera decoding library is part of this build, so the code is not read by the
 * camera: the user types or pastes the code's content and confirms. Returns RESULT_OK with the
 * text in extra "result".
 */
@InjectLayout(id = R.layout.activity_scan)
public class ScanActivity extends KDBaseActivity {

	@InjectView
	private EditText scanText;

	public void confirm(View v) {
		String result = scanText.getText().toString().trim();
		if (TextUtils.isEmpty(result)) {
			toast("请输入二维码内容");
			return;
		}
		// codeLoginActivity goes on to the result instead of opening the scanner again
		codeLoginActivity.isreturnLogin = false;
		Intent intent = new Intent();
		intent.putExtra("result", result);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void goBack(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// leaving without a code closes codeLoginActivity too, instead of reopening the scanner
		codeLoginActivity.isBackCode = false;
		super.onBackPressed();
	}
}
