/*
 * Holds app-wide constants: server base addresses, the request URLs built from them, database file
 * names, local storage paths and two mutable status flags. Each derived URL is concatenated once
 * when the class initialises, so reassigning SERVER_IP later does not change SERVER_URL or
 * anything built from it. Most address fields are non-final and can be reassigned at runtime; the
 * final ones are fixed when the class loads.
 */
package com.dallalix.kdmoa.common;

import android.os.Environment;

public class KConstants {
	public static final String OS = "ANDROID";
	
	public static final String TAG = "KDMOA";
	
	/**
	 * Key passed to Util4Des.decrypt by KMessageHelper for each reply whose encrypt flag is set;
	 * it must match the server side or those replies fail to decrypt.
	 */
	public static final String KEY = "DES_KEY_PLACEHOLDER";
	
	/**
	 * 服务器地址
	 */
	public static String SERVER_IP_DEVELOPER110 = "http://10.186.255.223:8086/interface/"; //110测试环境IP
	public static String SERVER_IP_DEVELOPER = "http://10.186.233.247:8080/interface/"; //[测试]
	public static String SERVER_IP_TEST = "http://10.8.0.8:8081/interface/"; //[测试] 内网
	public static String SERVER_IP_PRODUCT = "http://iapp.corp.example:8081/interface/"; //正式环境
	public static String SERVER_IPS_PRODUCT = "https://iapp.corp.example:8443/interface/"; //正式环境[HTTPS]
	public static String SERVER_DOMAIN_TEST = "https://oatest.corp.example/interface/"; //测试环境[HTTPS]
	/**
	 * Selects the environment every request URL below targets; it is read during class
	 * initialisation, so switching environments means changing this initializer rather than
	 * assigning the field later.
	 */
	public static String SERVER_IP = SERVER_IP_PRODUCT;
	public static String SERVER_OA_PRODUCT = "http://oa.company.example/"; //OA门户
	public static String SERVER_OAS_PRODUCT = "https://oa.company.example/"; //OA门户[HTTPS]
	public static String SERVER_OA_TEST = "http://oatest.company.example/"; //OA门户测试环境
	public static String SERVER_DOC = "https://oa.example/"; //帮助文档
	public static String SERVER_APP_VENDOR = "http://app.oa-vendor.example:8081/interface/"; //隐私政策


	/**
	 * 日历表单地址
	 */
	public static String PSMS_CALENDAREVENT_DEVELOPER = "http://10.186.255.216:7070/psms/workHour/calendar/form.do?";//测试环境
	public static String PSMS_CALENDAREVENT_TEST = "http://oatest.corp.example/psms/workHour/calendar/form.do?";//测试环境
	public static String PSMS_CALENDAREVENT_PRODUCT = "http://oa.corp.example/psms/workHour/calendar/form.do?";//正式
	/**
	 * Package name that KMessageHelper.getInfo hands to Util4Json when a JSON reply comes with no
	 * target class.
	 */
	public static String BASE_BEAN_PACKAGE = "com.dallalix.kdmoa.bean";

	/**
	 * 接口地址
	 */
	public static String SERVER_URL = SERVER_IP +"mobile.do?action=";
	/**
	 * Each module endpoint appends its action name to SERVER_URL; this one, for example, is
	 * SERVER_IP followed by mobile.do?action=common.
	 */
	public static String SERVER_URL_COMMON = SERVER_URL +"common";
    public static String SERVER_URL_DAILY = SERVER_URL + "daily";
    public static String SERVER_URL_EHR = SERVER_URL + "ehr";
    public static String SERVER_URL_NEWS = SERVER_URL + "news";
    public static String SERVER_URL_FAQ = SERVER_URL + "faq";
    public static String SERVER_URL_BPM = SERVER_URL + "bpm";
    public static String SERVER_URL_DAILY_PLM = SERVER_URL + "dailyplm";
    public static String SERVER_URL_DAILY_SALE = SERVER_URL + "dailysale";
    public static String SERVER_URL_MEETING = SERVER_URL + "meeting";
    public static String SERVER_URL_ORDER_MEAL = SERVER_URL + "kmoa";
    public static String SERVER_URL_PPM = SERVER_URL + "ppm";
    public static String SERVER_URL_PSMS = SERVER_URL + "psms";
    public static String SERVER_URL_PSMS_EVENT = SERVER_URL + "psmsevent";
    /**
     * Images and uploads build on SERVER_IP directly, not on the mobile.do prefix.
     */
    public static String SERVER_URL_IMAGES = SERVER_IP + "web/";
	public static String SERVER_URL_UPLOAD = SERVER_IP + "att.ht?action=fileUpload";

    /**
	 * 数据库名称
	 */
	public static final String KUSER_DATABASE_NAME_V294 = "kd_db_295.db";

	public static final String MENU_CONFIG_DB = "keda_menu_1.db";
	/**
	 * 本地文件夹
	 */
	public static final String PATH_ROOT = Environment.getExternalStorageDirectory().getPath() + "/KDMOA";
	
	/**
	 * PATH_ROOT resolves the external storage directory once at class load, and these subfolders
	 * are built from that value, so all three paths stay fixed for the life of the process.
	 */
	public static final String PATH_APK = PATH_ROOT + "/APK";
	
	public static final String PATH_CACHE = PATH_ROOT +"/CACHE";

	/**
	 * 微信AppId
	 */
	public static String WX_APP_ID="WX_APP_ID_PLACEHOLDER";

	/**
	 * BBS专用
	 */
	public static final String BBS_APP_NAME = "com.appbyme.app230800";


	/**
	 * 申请权限Activity是否在操作中
	 */
	public static boolean ISPERMISSIONACTIVITY = false;

	/**
	 * 日历是否正在操作中
	 */
	public static boolean ISPsmsCalendarActivityBack = false;


	//******************************************************************************************
	//系统参数
	//******************************************************************************************
	/**
	 * 初始化时允许创建的最大格子数
	 */
	public static final int INIT_MAX_GRIDS = 8;

}
