/*
 * Installs itself as the process-wide uncaught exception handler and, on a crash, sets a crash
 * flag, shows a toast, writes user, version, device and stack-trace details to a ".cr" file in
 * internal storage, then starts an upload of every pending ".cr" file. init must run before a
 * crash so mContext and the previous handler are set. mDeviceCrashInfo is filled by
 * collectCrashDeviceInfo and emptied by saveCrashInfoToFile after a successful write. Reports are
 * deleted only once uploaded, so leftovers are sent again by sendPreviousReportsToServer.
 */
package com.dallalix.kdmoa.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.seldavel.app.ActivityManager;
import com.seldavel.util.Util4Date;
import com.seldavel.util.Util4File;
import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.bean.common.KUserGroup;
import com.dallalix.kdmoa.biz.CommonBiz;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeSet;

public class KCrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "KDMOA-Crash";
	public static final boolean DEBUG = false;

	private static final String CRASH_REPORTER_EXTENSION = ".cr";

	private static final String VERSION_NAME = "VersionName";
	private static final String VERSION_CODE = "VersionCode";
	private static final String STACK_TRACE = "StackTrace";

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private static KCrashHandler INSTANCE;
	private Context mContext;
	//用于存设备信息和异常信息
	private StringBuffer mDeviceCrashInfo = new StringBuffer();
	/**
	 * Set after the first handled crash so a later exception does not write and upload another
	 * report; init clears it.
	 */
	private boolean isDealError = false;

	private KCrashHandler() {
	}

	public static KCrashHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new KCrashHandler();
		}
		return INSTANCE;
	}

	public void init(Context ctx) {
		isDealError = false;
		mContext = ctx;
		// Keeps the handler that was installed before, then replaces it, so this instance receives
		// uncaught exceptions from every thread.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			ActivityManager.clear();//删除所有Activity
			System.exit(0);//退出
		}
	}


	/** 处理异常，产生错误日志 */
	private boolean handleException(Throwable ex) {
		// The order matters: saveCrashInfoToFile writes what collectCrashDeviceInfo appended, and
		// the upload pass then finds the new file alongside older ones.
		if (ex != null && !isDealError ) {
			showErrorInformation();
			collectCrashDeviceInfo(ex);
			saveCrashInfoToFile();
			sendCrashReportsToServer();
			isDealError = true;
		}

		return true;
	}

	private void showErrorInformation(){
		// commit writes the flag synchronously, so it is on disk before the process exits right
		// after this handler.
		SharedPreferences sp = mContext.getSharedPreferences("crash",Context.MODE_PRIVATE);
		sp.edit().putBoolean("isCrash",true).commit();
		KDialogHelper.showToast(mContext,"程序发生了一个未知的错误：请重启程序。");
	}


	/**
	 * 在程序启动时候, 可以调用该函数来发送以前没有发送的报告
	 */
	public void sendPreviousReportsToServer() {
		sendCrashReportsToServer();
	}

	/**
	 * 把错误报告发送给服务器,包含新产生的和以前没发送的
	 */
	private void sendCrashReportsToServer() {
		String[] crFiles = getCrashReportFiles(mContext);
		if (crFiles != null && crFiles.length > 0) {
			// TreeSet drops duplicates and orders names lexicographically; with timestamps of
			// equal digit count, such as crash-1234567890123.cr before crash-1234567890999.cr,
			// older reports start uploading first.
			TreeSet<String> sortedFiles = new TreeSet<String>();
			sortedFiles.addAll(Arrays.asList(crFiles));
			for (String fileName : sortedFiles) {
				File cr = new File(mContext.getFilesDir(), fileName);
				postReport(cr);
			}
		}
	}

	// 发送ERROR 到服务器，上传后删除报告文件
	private void postReport(File cr) {
		// Each report gets its own background thread; the file is deleted only when uploadError
		// returns non-null, so a failed upload leaves it for a later pass.
		new Thread() {
			@Override
			public void run() {
				if (cr != null && cr.exists()) {
					try {
						CommonBiz biz = new CommonBiz(null);
						if (biz.uploadError(Util4File.getString(cr)) != null) {
							cr.delete();
							Util4Log.i("LOG错误信息上传成功");
						}
					} catch (Exception e) {
						Log.e(TAG, "an error occured while uploading report file...", e);
					}
				}
			}
		}.start();
	}

	/** 在程序启动时候, 可以调用该函数来获取没有发送的crash报告 */
	private String[] getCrashReportFiles(Context ctx) {
		File filesDir = ctx.getFilesDir();
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Only names ending in ".cr" are treated as reports; other files in the files
				// directory are ignored.
				return name.endsWith(CRASH_REPORTER_EXTENSION);
			}
		};
		return filesDir.list(filter);
	}

	/** 保存错误信息到文件中 **/
	private String saveCrashInfoToFile() {
		try {
			long timestamp = System.currentTimeMillis(); //获取当前系统时间，保存之前的异常保存文件
			String filename = "crash" + "-" + timestamp + CRASH_REPORTER_EXTENSION;
			FileOutputStream trace = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
			trace.write(mDeviceCrashInfo.toString().getBytes("utf-8"));
			trace.flush();
			trace.close();

			// The buffer is cleared only after a successful write; if writing throws, the
			// collected text stays and is included in the next saved report.
			mDeviceCrashInfo.delete(0, mDeviceCrashInfo.length());
			return filename;
		} catch (Exception e) {
			Log.e(TAG, "an error occured while writing report file...", e);
		}
		return null;
	}

	/** 收集程序崩溃的设备信息 */
	public void collectCrashDeviceInfo(Throwable ex) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				try {
					// The session lookup has its own try block, so a missing or broken session
					// drops only the user lines while version, time and device lines are still
					// written.
					KUserGroup userGroup = KSessionManager.restoreSession(mContext, KUserGroup.class);
					mDeviceCrashInfo.append("Account:" + userGroup.getKedaUser().getAccount());
					mDeviceCrashInfo.append("\n");

					mDeviceCrashInfo.append("EhrUser:" + userGroup.getEhrUser());
					mDeviceCrashInfo.append("\n");

					mDeviceCrashInfo.append("FaqUser:" + userGroup.getFaqUser());
					mDeviceCrashInfo.append("\n");

					mDeviceCrashInfo.append("NewsUser:" + userGroup.getNewsUser());
					mDeviceCrashInfo.append("\n");
				}catch (Exception e){

				}

				mDeviceCrashInfo.append(VERSION_NAME + ":" + (pi.versionName == null ? "not set" : pi.versionName));
				mDeviceCrashInfo.append("\n");
				mDeviceCrashInfo.append(VERSION_CODE + ":" + pi.versionCode);
				mDeviceCrashInfo.append("\n");
				mDeviceCrashInfo.append("Time:" + Util4Date.toTimeFormat(new Date()));
				mDeviceCrashInfo.append("\n");

				mDeviceCrashInfo.append("DEVICE:" + android.os.Build.DEVICE);// 这里获得设备型号
				mDeviceCrashInfo.append("\n");

				mDeviceCrashInfo.append("SDK:" + android.os.Build.VERSION.SDK_INT);
				mDeviceCrashInfo.append("\n");
			}

			Writer info = new StringWriter();
			PrintWriter printWriter = new PrintWriter(info);
			ex.printStackTrace(printWriter);
			Throwable cause = ex.getCause();
			while (cause != null) {
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			}
			String result = info.toString();
			printWriter.close();

			mDeviceCrashInfo.append(STACK_TRACE + ":" + result);
		} catch (Exception e) {
			Log.e(TAG, "Error while collect package info", e);
		}
	}

}
