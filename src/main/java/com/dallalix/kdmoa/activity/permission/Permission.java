package com.dallalix.kdmoa.activity.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.dallalix.kdmoa.common.KConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission check. Permissions already granted (or any below Android 6) report
 * success at once; missing ones are asked for by PermissionActivity, which reports the user's
 * answer through the PermissionResult.
 */
public class Permission {

	/** The callback of the request PermissionActivity is showing. */
	static PermissionResult pendingResult;

	public static void checkPermisson(Activity activity, String[] perms, PermissionResult result) {
		List<String> missing = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= 23) {
			for (String perm : perms) {
				if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
					missing.add(perm);
				}
			}
		}
		if (missing.isEmpty()) {
			result.success();
			return;
		}
		if (KConstants.ISPERMISSIONACTIVITY) {
			// another request is on screen: this one counts as not granted
			result.fail();
			return;
		}
		KConstants.ISPERMISSIONACTIVITY = true;
		pendingResult = result;
		Intent intent = new Intent(activity, PermissionActivity.class);
		intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, missing.toArray(new String[missing.size()]));
		activity.startActivity(intent);
	}
}
