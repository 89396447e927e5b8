package com.dallalix.kdmoa.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallalix.kdmoa.bean.common.AppGrid;
import com.dallalix.kdmoa.bean.common.KPushMesClass;
import com.dallalix.kdmoa.bean.menuconfig.MenuConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local SQLite store (KConstants.MENU_CONFIG_DB): the menu config received at login,
 * which the two-level menu screens read, and the last list of push message classes for offline
 * display.
 */
public class DBHelper {

	private static final String T_MENU = "t_menu_config";
	private static final String T_PUSH_CLASS = "t_push_mes_class";

	/**
	 * Creates the database and its tables if they do not exist yet.
	 */
	public static void buildDatabase(Context ctx) {
		open(ctx).close();
	}

	private static synchronized SQLiteDatabase open(Context ctx) {
		SQLiteDatabase db = ctx.openOrCreateDatabase(KConstants.MENU_CONFIG_DB, Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + T_MENU + " ("
				+ "id INTEGER, target TEXT, gridName TEXT, iconSrc TEXT, parentLenvel TEXT, "
				+ "currentLenvel TEXT, havaChildren TEXT, isDisplay TEXT, classTitle TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + T_PUSH_CLASS + " ("
				+ "scode TEXT, sname TEXT, issubscrption INTEGER, latestInfo TEXT, newsCount TEXT, "
				+ "detailBaseUrl TEXT, sicon TEXT)");
		return db;
	}

	/**
	 * Replaces the stored menu config with the given one (the login user's).
	 */
	public static synchronized void InsertMenuConfig(Context ctx, List<AppGrid> grids) {
		SQLiteDatabase db = open(ctx);
		try {
			db.beginTransaction();
			db.delete(T_MENU, null, null);
			if (grids != null) {
				for (AppGrid grid : grids) {
					db.insert(T_MENU, null, toValues(toMenuConfig(grid)));
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Adds to out the shown menus whose parent is parentId, in the order they were stored.
	 */
	public static synchronized void getChilderData(Context ctx, List<AppGrid> out, String parentId) {
		SQLiteDatabase db = open(ctx);
		Cursor c = null;
		try {
			c = db.query(T_MENU, null, "parentLenvel=? AND (isDisplay IS NULL OR isDisplay<>'1')",
					new String[]{parentId}, null, null, "rowid");
			while (c.moveToNext()) {
				MenuConfig mc = new MenuConfig();
				mc.setId(c.isNull(c.getColumnIndex("id")) ? null : c.getInt(c.getColumnIndex("id")));
				mc.setTarget(c.getString(c.getColumnIndex("target")));
				mc.setGridName(c.getString(c.getColumnIndex("gridName")));
				mc.setIconSrc(c.getString(c.getColumnIndex("iconSrc")));
				mc.setParentLenvel(c.getString(c.getColumnIndex("parentLenvel")));
				mc.setCurrentLenvel(c.getString(c.getColumnIndex("currentLenvel")));
				mc.setHavaChildren(c.getString(c.getColumnIndex("havaChildren")));
				mc.setIsDisplay(c.getString(c.getColumnIndex("isDisplay")));
				mc.setClassTitle(c.getString(c.getColumnIndex("classTitle")));
				out.add(toAppGrid(mc));
			}
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
	}

	/**
	 * The push message classes saved last, in their saved order; empty when none are saved.
	 */
	public static synchronized List<KPushMesClass> getPushMesClass(Context ctx) {
		List<KPushMesClass> list = new ArrayList<KPushMesClass>();
		SQLiteDatabase db = open(ctx);
		Cursor c = null;
		try {
			c = db.query(T_PUSH_CLASS, null, null, null, null, null, "rowid");
			while (c.moveToNext()) {
				KPushMesClass pmc = new KPushMesClass();
				pmc.setScode(c.getString(c.getColumnIndex("scode")));
				pmc.setSname(c.getString(c.getColumnIndex("sname")));
				int i = c.getColumnIndex("issubscrption");
				pmc.setIssubscrption(c.isNull(i) ? null : c.getInt(i));
				pmc.setLatestInfo(c.getString(c.getColumnIndex("latestInfo")));
				pmc.setNewsCount(c.getString(c.getColumnIndex("newsCount")));
				pmc.setDetailBaseUrl(c.getString(c.getColumnIndex("detailBaseUrl")));
				pmc.setSicon(c.getString(c.getColumnIndex("sicon")));
				list.add(pmc);
			}
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return list;
	}

	/**
	 * Replaces the saved push message classes with the given list.
	 */
	public static synchronized void InsertPushMesClass(Context ctx, List<KPushMesClass> list) {
		SQLiteDatabase db = open(ctx);
		try {
			db.beginTransaction();
			db.delete(T_PUSH_CLASS, null, null);
			if (list != null) {
				for (KPushMesClass pmc : list) {
					ContentValues cv = new ContentValues();
					cv.put("scode", pmc.getScode());
					cv.put("sname", pmc.getSname());
					cv.put("issubscrption", pmc.getIssubscrption());
					cv.put("latestInfo", pmc.getLatestInfo());
					cv.put("newsCount", pmc.getNewsCount());
					cv.put("detailBaseUrl", pmc.getDetailBaseUrl());
					cv.put("sicon", pmc.getSicon());
					db.insert(T_PUSH_CLASS, null, cv);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * A menu row keeps the grid's id as its own level and the parent's id as its parent level.
	 */
	private static MenuConfig toMenuConfig(AppGrid grid) {
		MenuConfig mc = new MenuConfig();
		mc.setId(grid.getId() == null ? null : grid.getId().intValue());
		mc.setTarget(grid.getTarget());
		mc.setGridName(grid.getGridName());
		mc.setIconSrc(grid.getIconSrc());
		mc.setParentLenvel(grid.getParentId() == null ? null : String.valueOf(grid.getParentId()));
		mc.setCurrentLenvel(grid.getId() == null ? null : String.valueOf(grid.getId()));
		mc.setHavaChildren(grid.getHavaChildren());
		mc.setIsDisplay(grid.getIsDisplay());
		mc.setClassTitle(grid.getClassTitle());
		return mc;
	}

	private static ContentValues toValues(MenuConfig mc) {
		ContentValues cv = new ContentValues();
		cv.put("id", mc.getId());
		cv.put("target", mc.getTarget());
		cv.put("gridName", mc.getGridName());
		cv.put("iconSrc", mc.getIconSrc());
		cv.put("parentLenvel", mc.getParentLenvel());
		cv.put("currentLenvel", mc.getCurrentLenvel());
		cv.put("havaChildren", mc.getHavaChildren());
		cv.put("isDisplay", mc.getIsDisplay());
		cv.put("classTitle", mc.getClassTitle());
		return cv;
	}

	private static AppGrid toAppGrid(MenuConfig mc) {
		AppGrid grid = new AppGrid();
		grid.setId(mc.getId() == null ? null : Long.valueOf(mc.getId()));
		grid.setTarget(mc.getTarget());
		grid.setGridName(mc.getGridName());
		grid.setIconSrc(mc.getIconSrc());
		grid.setParentId(mc.getParentLenvel() == null ? null : Long.valueOf(mc.getParentLenvel()));
		grid.setHavaChildren(mc.getHavaChildren());
		grid.setIsDisplay(mc.getIsDisplay());
		grid.setClassTitle(mc.getClassTitle());
		return grid;
	}
}
