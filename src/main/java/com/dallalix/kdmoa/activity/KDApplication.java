package com.dallalix.kdmoa.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.dallalix.kdmoa.bean.attendance.AttendanceStatisticsVO;
import com.dallalix.kdmoa.bean.attendance.Location;
import com.dallalix.kdmoa.bean.attendance.MyAttendanceCalendarListVO;
import com.dallalix.kdmoa.bean.attendance.PunchClockVO;
import com.dallalix.kdmoa.bean.common.KUserGroup;
import com.dallalix.kdmoa.common.KConstants;
import com.dallalix.kdmoa.common.KCrashHandler;
import com.dallalix.kdmoa.service.InitService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.seldavel.util.Util4Log;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: start-up work (crash handler, image loader, push registration, the directory
 * sync service, local folders), device facts sent with every request, the logged-in user group
 * and the state that screens hand over to each other.
 */
public class KDApplication extends Application {

	private static KDApplication instance;

	private KUserGroup userGroup;
	private Object tmpTransport;
	private String version;
	private String devId;
	private int statusBarHeight;
	private String action_tag;

	// 考勤
	private int showAttendance;
	private PunchClockVO.DataBean attenConfig;
	private AttendanceStatisticsVO.DataBean.AttWQVOBean attIntentWQVOBean;
	private MyAttendanceCalendarListVO.DataBean attWQListBean;
	private String calendarStr;
	private int gpsScope;
	private Location locationIntent;
	private List<Location> locationIntentList = new ArrayList<Location>();
	private int tabSelect;
	private int signScope;
	private double mCurrentLatSign;
	private double mCurrentLonSign;

	public static KDApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		KCrashHandler.getInstance().init(this);
		KCrashHandler.getInstance().sendPreviousReportsToServer();

		new File(KConstants.PATH_APK).mkdirs();
		new File(KConstants.PATH_CACHE).mkdirs();

		devId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Util4Log.handleLog(e);
		}
		int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resId);
		}

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);

		XGPushManager.registerPush(getApplicationContext());

		startService(new Intent(this, InitService.class));
	}

	/**
	 * Forgets the logged-in user and everything handed between screens.
	 */
	public void clear() {
		userGroup = null;
		tmpTransport = null;
		action_tag = null;
		showAttendance = 0;
		attenConfig = null;
		attIntentWQVOBean = null;
		attWQListBean = null;
		calendarStr = null;
		gpsScope = 0;
		locationIntent = null;
		locationIntentList.clear();
		tabSelect = 0;
		signScope = 0;
		mCurrentLatSign = 0;
		mCurrentLonSign = 0;
	}

	public KUserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(KUserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public Object getTmpTransport() {
		return tmpTransport;
	}

	public void setTmpTransport(Object tmpTransport) {
		this.tmpTransport = tmpTransport;
	}

	public String getVersion() {
		return version;
	}

	public String getDevId() {
		return devId;
	}

	public int getStatusBarHeight() {
		return statusBarHeight;
	}

	public void setAction_tag(String action_tag) {
		this.action_tag = action_tag;
	}

	/**
	 * 0 no attendance right, 1 station and field, 2 station only, 3 field only.
	 */
	public int getShowAttendance() {
		return showAttendance;
	}

	public void setShowAttendance(int showAttendance) {
		this.showAttendance = showAttendance;
	}

	public PunchClockVO.DataBean getAttenConfig() {
		return attenConfig;
	}

	public void setAttenConfig(PunchClockVO.DataBean attenConfig) {
		this.attenConfig = attenConfig;
	}

	public AttendanceStatisticsVO.DataBean.AttWQVOBean getAttIntentWQVOBean() {
		return attIntentWQVOBean;
	}

	public void setAttIntentWQVOBean(AttendanceStatisticsVO.DataBean.AttWQVOBean attIntentWQVOBean) {
		this.attIntentWQVOBean = attIntentWQVOBean;
	}

	public MyAttendanceCalendarListVO.DataBean getAttWQListBean() {
		return attWQListBean;
	}

	public void setAttWQListBean(MyAttendanceCalendarListVO.DataBean attWQListBean) {
		this.attWQListBean = attWQListBean;
	}

	public String getCalendarStr() {
		return calendarStr;
	}

	public void setCalendarStr(String calendarStr) {
		this.calendarStr = calendarStr;
	}

	public int getGpsScope() {
		return gpsScope;
	}

	public void setGpsScope(int gpsScope) {
		this.gpsScope = gpsScope;
	}

	public Location getLocationIntent() {
		return locationIntent;
	}

	public void setLocationIntent(Location locationIntent) {
		this.locationIntent = locationIntent;
	}

	/**
	 * The places found around locationIntent (filled by LocationDemo, filtered by
	 * LocationSearchShowActivity).
	 */
	public List<Location> getLocationIntentList() {
		return locationIntentList;
	}

	public int getTabSelect() {
		return tabSelect;
	}

	public void setTabSelect(int tabSelect) {
		this.tabSelect = tabSelect;
	}

	public int getSignScope() {
		return signScope;
	}

	public void setSignScope(int signScope) {
		this.signScope = signScope;
	}

	public double getmCurrentLatSign() {
		return mCurrentLatSign;
	}

	public void setmCurrentLatSign(double mCurrentLatSign) {
		this.mCurrentLatSign = mCurrentLatSign;
	}

	public double getmCurrentLonSign() {
		return mCurrentLonSign;
	}

	public void setmCurrentLonSign(double mCurrentLonSign) {
		this.mCurrentLonSign = mCurrentLonSign;
	}
}
