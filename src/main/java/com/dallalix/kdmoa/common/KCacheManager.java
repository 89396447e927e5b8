package com.dallalix.kdmoa.common;

import com.alibaba.fastjson.JSON;
import com.seldavel.util.Util4File;
import com.seldavel.util.Util4Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Per-account file cache under KConstants.PATH_CACHE/<account>. Lists are kept as JSON, one file
 * per bean class, so a screen can show its last result before the network answers.
 */
public class KCacheManager {

	private static String account;

	/**
	 * The current account's cache folder, or null while no account is set.
	 */
	public static String getCacheDir() {
		if (account == null || account.length() == 0) {
			return null;
		}
		return KConstants.PATH_CACHE + "/" + account;
	}

	public static synchronized void setCacheAccount(String acct) {
		account = acct;
		String dir = getCacheDir();
		if (dir != null) {
			new File(dir).mkdirs();
		}
	}

	/**
	 * Removes everything cached for the account; the current account is unset if it is that one.
	 */
	public static synchronized void deleteAccountCache(String acct) {
		if (acct == null || acct.length() == 0) {
			return;
		}
		Util4File.deleteAllFile(new File(KConstants.PATH_CACHE + "/" + acct));
		if (acct.equals(account)) {
			account = null;
		}
	}

	public static synchronized <T> void saveCache(List<T> list, Class<T> clazz) {
		File file = getCacheFile(clazz);
		if (file == null) {
			return;
		}
		try {
			file.getParentFile().mkdirs();
			Util4File.saveString(new FileOutputStream(file), JSON.toJSONString(list));
		} catch (Exception e) {
			Util4Log.handleLog(e);
		}
	}

	/**
	 * The list saved for the class, or null when there is none.
	 */
	public static synchronized <T> List<T> getCache(Class<T> clazz) {
		File file = getCacheFile(clazz);
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			return JSON.parseArray(Util4File.getString(file), clazz);
		} catch (Exception e) {
			Util4Log.handleLog(e);
			return null;
		}
	}

	public static synchronized void deleteCache(Class<?> clazz) {
		File file = getCacheFile(clazz);
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	private static File getCacheFile(Class<?> clazz) {
		String dir = getCacheDir();
		if (dir == null) {
			return null;
		}
		return new File(dir, clazz.getName() + ".cache");
	}
}
