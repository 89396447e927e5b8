package com.dallalix.kdmoa.activity.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dallalix.kdmoa.common.KConstants;

/**
 * A screen without content that asks for the permissions Permission found missing and reports
 * the answer to the waiting PermissionResult: success when all are granted, else fail.
 */
@TargetApi(23)
public class PermissionActivity extends Activity {

	static final String EXTRA_PERMISSIONS = "permissions";
	private static final int REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean granted = grantResults.length > 0;
		for (int r : grantResults) {
			if (r != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		PermissionResult result = Permission.pendingResult;
		Permission.pendingResult = null;
		KConstants.ISPERMISSIONACTIVITY = false;
		finish();
		if (result != null) {
			if (granted) {
				result.success();
			} else {
				result.fail();
			}
		}
	}
}
