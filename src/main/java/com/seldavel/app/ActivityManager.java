/*
 * Keeps a static, process-wide list of live activities in creation order. The delegate adds an
 * activity on create and removes it on finish or destroy, so the last entry is the most recently
 * created one still listed. Lookups scan from that end, and clear and clearToTop finish activities
 * from the end down.
 */
package com.seldavel.app;

import android.app.Activity;

import com.seldavel.util.Util4Log;

import java.util.Vector;

/**
 * 活动的Activity管理
 */

public class ActivityManager {

	private static final String TAG = "ActivityManager";
	
	private static Vector<Activity> activities = new Vector<Activity>();

	/**
	 * 获取Activities数量
	 * @return Activities数量
	 */
	public static int size() {
		return activities.size();
	}
	
	/**
	 * 获取前进中的Activity
	 * @return 前进中的Activity对象
	 */
	public static Activity getForwardActivity(){
		return size() > 0 ? activities.get(size() - 1) : null;
	}
	
	/**
	 * 填充Activity
	 * 
	 * @param activity
	 */
	public static void addActivity(Activity activity) {
		Util4Log.v(TAG, "[Add] "+activity.getClass().getSimpleName());
		// Duplicates are not rejected, while remove drops only the first match.
		activities.add(activity);
	}

	/**
	 * 清除Activity
	 * 
	 * @param activity
	 */
	public static void removeActivity(Activity activity) {
		// The contains check turns a second removal, from onFinish and then onDestroy, into a
		// no-op.
		if (activities.contains(activity)) {
			Util4Log.v(TAG, "[Del] "+activity.getClass().getSimpleName());
			activities.remove(activity);
		}
	}
	
	/**
	 * 获取到指定活动名的Activity(如果多个符合条件获取的是最后一个)
	 * @param cls
	 * @return
	 */
	public static Activity getActivity(Class<?> cls) {
		Activity activity = null;
		for(int i = activities.size()-1; i > -1 ;i--){
			activity = activities.get(i);
			// Exact class match only: an instance of a subclass of cls is not returned.
			if(activity.getClass().equals(cls)){
				return activity;
			}
		}
		return null;
	}
	
	/**
	 * 清空所有activity包括启动栈
	 */
	public static void clear() {
		Util4Log.v(TAG, "[CLS] ");
		// Each entry is removed before finish(), so the list shrinks even when finish does not
		// remove it. The index is re-read on each pass: 3 entries give 2, 1, 0, and then -1 ends
		// the loop.
		for (int i = activities.size()-1; i > -1 ;i = activities.size()-1) {
			Activity activity = activities.get(i);
			removeActivity(activity);
			activity.finish();
		}
	}
	
	/**
	 * 所有activity退出只保留最上层的一个
	 */
	public static void clearToTop() {
		Util4Log.v(TAG, "[CTT] ");
		// Stops once one entry is left. With 3 entries it removes index 1, then index 0, and keeps
		// the last.
		for (int i = activities.size()-2; i > -1 ;i = activities.size()-2) {
			Activity activity = activities.get(i);
			removeActivity(activity);
			activity.finish();
		}
	}
	
}
