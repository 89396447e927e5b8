/*
 * Prepares the local user database and then refreshes it from the server each time the service is
 * started. The bundled SQLite file is copied from a raw resource only if it is missing. A worker
 * thread then asks the server for users changed since the newest lastUpdateTime stored locally and
 * upserts them into t_users. Only when that step ends without throwing does it start a second
 * thread, which fetches departments newer than the version kept in SharedPreferences and rewrites
 * t_depts. Every step opens the same database file by path, so the copy has to finish before
 * either thread runs.
 */
package com.dallalix.kdmoa.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.IBinder;

import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.bean.common.KDept;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.bean.common.KUser;
import com.dallalix.kdmoa.biz.CommonBiz;
import com.dallalix.kdmoa.common.KConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 初始化的服务
 */
public class InitService extends BaseService {

	@Override
	public void onCreate() {
		super.onCreate();
		 NotificationManager notificationManager = (NotificationManager) getApplication().getSystemService(NOTIFICATION_SERVICE);

		// Android8.0，以上的通知的适配
		 if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			 // startForeground needs a notification, and from Android 8.0 a notification needs a
			 // channel, so a low-importance channel and an empty notification with id 1 are
			 // created first. Below 8.0 the service stays a normal background service.
			 NotificationChannel mChannel = new NotificationChannel("channel_1", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
			 notificationManager.createNotificationChannel(mChannel);
			 Notification notification = new Notification.Builder(getApplicationContext(), "channel_1").build();
			 startForeground(1, notification);
		 }
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the sync thread starts, so the database file is in place
		// before the thread opens it by path.
		this.buildDatabase();
		// 初始化用户信息
		initUserData();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 初始化用户信息
	 */
	private void initUserData() {
		new Thread() {
			public void run() {
				try {
					Util4Log.d("开始同步服务器用户数据...");
					// getLastModify and the network call both run on this worker thread, off the
					// main thread. A null message or a null info list leaves newSize at 0 and
					// writes nothing.
					int newSize = 0;
					// 初始化用户数据
					CommonBiz cb = new CommonBiz((KDApplication) getApplication());
					KMessage<List<KUser>> msg = cb.queryAllUpdateUserList(
							getLastModify());
					if (msg != null && msg.getInfo() != null) {
						List<KUser> users = msg.getInfo();
						if (users != null) {
							addNewestUsers(users);
							newSize = users.size();
						}

					}
					// Department sync is started from here, so it begins only after the user step
					// ends. Any throwable above jumps to the catch and skips it.
					Util4Log.d("用户初始化完毕:" + newSize);
					// 初始化部门信息
					initDeptData();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			/**
			 * 同步并添加最新用户
			 */
			private void addNewestUsers(List<KUser> newUsers) {
				SQLiteDatabase db = SQLiteDatabase.openDatabase(getDatabasePath(KConstants.KUSER_DATABASE_NAME_V294).getAbsolutePath(), null,
						SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				// Deleting by pk and then inserting acts as an upsert: a user already stored is
				// replaced by the server copy, and a pk repeated in the list ends with its last
				// entry.
				for (int i = 0; i < newUsers.size(); i++) {
					KUser u = newUsers.get(i);
					// 先删除同一主键的旧记录
					db.delete("t_users", "pk = ?", new String[] { u.getPk() });
					ContentValues cv = new ContentValues();
					cv.put("pk", u.getPk());
					cv.put("lastUpdateTime", u.getLastUpdateTime());
					cv.put("fullDeptName", u.getFullDeptName());
					cv.put("stationName", u.getStationName());

					cv.put("stationCode", u.getStationCode());
					cv.put("deptCode", u.getDeptCode());
					cv.put("code", u.getCode());
					cv.put("py", u.getPy());

					cv.put("email", u.getEmail());
					cv.put("mobilePhone", u.getMobilePhone());
					cv.put("dept", u.getDept());
					cv.put("name", u.getName());

					cv.put("status", u.getStatus());
					cv.put("account", u.getAccount());
					db.insert("t_users", null, cv);
				}

				db.close();
			}

			/**
			 * 获取最后同步的时间
			 */
			private String getLastModify() {

				SQLiteDatabase db = SQLiteDatabase.openDatabase(getDatabasePath(KConstants.KUSER_DATABASE_NAME_V294).getAbsolutePath(), null,
						SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				// max on a text column compares strings, which orders by time only while every
				// lastUpdateTime uses the same zero-padded yyyy-MM-dd HH:mm:ss layout as the
				// fallback.
				String sql = "SELECT max(lastUpdateTime) FROM t_users";
				Cursor cursor = db.rawQuery(sql, null);
				String lastModify = null;
				if (cursor.moveToNext()) {
					lastModify = cursor.getString(0);
					// An empty table still yields one row holding NULL, so the start-of-epoch
					// fallback asks the server for every user.
					if (lastModify == null) {
						lastModify = "1970-01-01 00:00:00";
					}
					cursor.close();
					db.close();
				} else {
					lastModify = "1970-01-01 00:00:00";
				}

				return lastModify;
			}

		}.start();
	}

	/**
	 * 初始化部门数据
	 */
	private void initDeptData() {
		new Thread() {
			public void run() {
				try {
					Util4Log.d("开始同步服务器部门数据...");
					int newSize = 0;
					SharedPreferences sp = getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);
					// Version 0 is the default on first run, before any department list has been
					// stored.
					int ver = sp.getInt("deptVer",0);
					// 初始化部门数据
					CommonBiz cb = new CommonBiz((KDApplication) getApplication());
					KMessage<List<KDept>> msg = cb.queryAllDeptList(ver);
					if (msg != null && msg.getInfo() != null) {
						List<KDept> depts = msg.getInfo();
						// An empty list keeps both the table and the stored version, so the next
						// start asks again with the same version.
						if (depts != null && depts.size() > 0) {
							newSize = depts.size();
							// The stored version is taken from the first department only. It is
							// written after the table is rebuilt, so if the rewrite throws, the
							// old version stays and the next run fetches again.
							addNewestDepts(depts);
							//记录本地版本
							sp.edit().putInt("deptVer",depts.get(0).getVer()).commit();
						}
					}
					Util4Log.d("部门初始化完毕:" + newSize);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			/**
			 * 清空并重新写入部门数据
			 */
			private void addNewestDepts(List<KDept> kepts) {
				SQLiteDatabase db = SQLiteDatabase.openDatabase(getDatabasePath(KConstants.KUSER_DATABASE_NAME_V294).getAbsolutePath(), null,
						SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

				// Unlike users, departments are replaced wholesale: the table is emptied first, so
				// rows absent from the new list disappear.
				db.delete("t_depts", null, null);
				for (int i = 0; i < kepts.size(); i++) {
					KDept d = kepts.get(i);
					ContentValues cv = new ContentValues();
					cv.put("id", d.getId());
					cv.put("name", d.getName());
					cv.put("fullName", d.getFullName());
					cv.put("code", d.getCode());
					cv.put("parentCode", d.getParentCode());
					cv.put("status", d.getStatus());
					cv.put("ehrCode", d.getEhrCode());
					cv.put("ehrPkDept", d.getEhrPkDept());
					db.insert("t_depts", null, cv);
				}
				db.close();
			}

		}.start();
	}

	/**
	 * 从raw资源复制SQLite数据库文件到数据库目录
	 */
	private void buildDatabase() {
		try {
			// Removes the file name from the full path to get the databases directory, e.g.
			// .../databases/NAME becomes .../databases/. mkdir creates only that last level.
			String DATABASE_PATH = getDatabasePath(KConstants.KUSER_DATABASE_NAME_V294).getAbsolutePath().replaceAll(KConstants.KUSER_DATABASE_NAME_V294, "");
			File dir = new File(DATABASE_PATH);
			if (!dir.exists()) {
				if (!dir.mkdir()) {
					throw new Exception("创建失败");
				}
			}
			File file = getDatabasePath(KConstants.KUSER_DATABASE_NAME_V294);
			// The copy happens only when no file exists, so an existing database and its synced
			// rows are never overwritten by the bundled one.
			if (!file.exists()) {
				InputStream myInput = getResources().openRawResource(R.raw.kd_db_295);
				OutputStream myOutput = null;
				try {
					myOutput = new FileOutputStream(getDatabasePath(KConstants.KUSER_DATABASE_NAME_V294).getAbsolutePath());
					byte[] buffer = new byte[1024];
					int length;
					// Copies in 1 KB chunks until read returns -1 at the end of the resource.
					while ((length = myInput.read(buffer)) > 0) {
						myOutput.write(buffer, 0, length);
					}

					myOutput.flush();
				} finally {
					// The nested finally blocks close the input stream even when closing the
					// output stream throws.
					try {
						if (myOutput != null) {
							myOutput.close();
						}
					} finally {
						myInput.close();
					}
				}
				System.out.println("数据库创建完成:kd_db_295.db");
			} else {
				System.out.println("数据库已存在:kd_db_295.db");
			}

		} catch (Exception e) {
			Util4Log.handleLog(e);
			// A partly copied file would pass the exists() check on the next start.
			getDatabasePath(KConstants.KUSER_DATABASE_NAME_V294).delete();
		}
	}

}
