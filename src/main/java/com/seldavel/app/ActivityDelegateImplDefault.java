/*
 * Default ActivityDelegate that the base activities create for themselves. On create it registers
 * the activity with ActivityManager and runs the InjectHandler steps. It logs each lifecycle
 * callback and removes the activity again on finish or destroy. The startActivity overloads build
 * an explicit Intent for the target class. The single-value forms wrap their pair in a map, so
 * every extra goes through fillExtras and follows the same type rules.
 */
package com.seldavel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seldavel.app.annotation.Jsonable;
import com.seldavel.util.Util4Json;
import com.seldavel.util.Util4Log;

import java.util.HashMap;
import java.util.Map;

public class ActivityDelegateImplDefault implements ActivityDelegate{

	private Activity activity;
	
	private InjectHandler injectHandler;
	
	public ActivityDelegateImplDefault(Activity activity) {
		this.activity = activity;
		// One InjectHandler per delegate, built here, so every inject call for this activity uses
		// the same instance.
		injectHandler = new InjectHandler(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registration comes before injection. onFinish (or onDestroy) removes the activity again.
		ActivityManager.addActivity(activity);
		//注入布局
		injectHandler.injectLayout();
		//注入资源
		injectHandler.injectResource();
		//注入数据
		injectHandler.injectDatas();
		//注入Dao
		injectHandler.injectDaos();
		//注入SharedPreferences
		injectHandler.injectSharedPreferences();
		//注入Json标记
		injectHandler.injectJson();
		
		// Util4Log.TAG is static and is filled only while still null, so the first activity
		// created sets it for the process and later activities keep that value.
		if(null == Util4Log.TAG){
			Util4Log.TAG = activity.getApplicationInfo().name;
		}
		Util4Log.i(activity.getClass().getSimpleName() + " onCreate.");
	}
	
	/**
	 * Reached from the base activities' setContentView overrides, after the content view is in
	 * place.
	 */
	public void injectView(){
		//注入控件
		injectHandler.injectViews();
	}
	@Override
	public void onDestroy() {
		// Also removed here for an activity the system destroys without finish(), e.g. on rotation.
		ActivityManager.removeActivity(activity);
		Util4Log.i(activity.getClass().getSimpleName() + " onDestroy.");
	}
	@Override
	public void onStart() {
		Util4Log.i(activity.getClass().getSimpleName() + " onStart.");
	}
	@Override
	public void onRestart() {
		Util4Log.i(activity.getClass().getSimpleName() + " onRestart.");
	}
	@Override
	public void onResume() {
		Util4Log.i(activity.getClass().getSimpleName() + " onResume.");
	}
	@Override
	public void onPause() {
		Util4Log.i(activity.getClass().getSimpleName() + " onPause.");
	}
	@Override
	public void onStop() {
		Util4Log.i(activity.getClass().getSimpleName() + " onStop.");
	}
	@Override
	public void onFinish() {
		// Removal happens as soon as finish() is called, before onDestroy.
		ActivityManager.removeActivity(activity);
		// Only the two base classes carry the finished flag; any other Activity is just removed
		// from the list.
		if(activity instanceof BaseActivity){
			((BaseActivity)activity).setActivityFinished(true);
		}else if(activity instanceof BaseFragmentActivity){
			((BaseFragmentActivity)activity).setActivityFinished(true);
		}
	}
	
	public void startActivity(Class<?> cls) {
		Intent intent = new Intent(activity, cls);
		activity.startActivity(intent);
	}

	public void startActivity(Class<?> cls, Map<String, Object> params) {
		Intent intent = new Intent(activity, cls);
		fillExtras(intent, params);
		activity.startActivity(intent);
	}

	/**
	 * A null param still goes into the map, but fillExtras skips it, so the started activity
	 * receives no extra under that key.
	 */
	public void startActivity(Class<?> cls, String key, Object param) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(key, param);
		startActivity(cls, params);
	}

	public void startActivityForResult(Class<?> cls, int requestCode) {
		Intent intent = new Intent(activity, cls);
		activity.startActivityForResult(intent, requestCode);
	}

	public void startActivityForResult(Class<?> cls, int requestCode,	Map<String, Object> params) {
		Intent intent = new Intent(activity, cls);
		fillExtras(intent, params);
		activity.startActivityForResult(intent, requestCode);
	}

	public void startActivityForResult(Class<?> cls, int requestCode,	String key, Object param) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(key, param);
		startActivityForResult(cls, requestCode, params);
	}

	private void fillExtras(Intent intent, Map<String, Object> params) {
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (value != null) {
				if (value instanceof Integer) {
					intent.putExtra(key, (Integer) value);
				} else if (value instanceof Long) {
					intent.putExtra(key, (Long) value);
				} else if (value instanceof Double) {
					intent.putExtra(key, (Double) value);
				} else if (value instanceof Float) {
					intent.putExtra(key, (Float) value);
				} else if (value instanceof Boolean) {
					intent.putExtra(key, (Boolean) value);
				} else if (value instanceof Character) {
					intent.putExtra(key, (Character) value);
				} else if (value instanceof String) {
					intent.putExtra(key, (String) value);
				} else {
					if (value.getClass().isAnnotationPresent(Jsonable.class)) {
						String jsonStr = Util4Json.toJson(value, true);
						intent.putExtra(key, jsonStr);
					} else {
						throw new IllegalArgumentException("不支持的传输类型->" + value.getClass());
					}
				}
			}
		}
	}
	
}
