package com.dallalix.kdmoa.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders the app keeps downloaded files in.
 */
public class CacheUtils {

	/**
	 * Where pictures saved from the news gallery go: the app's external pictures folder, or its
	 * internal files folder when no external storage is mounted. Created if missing.
	 */
	public static File getPictureDownloadDir(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
