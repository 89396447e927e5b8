/*
 * Abstract Activity base that forwards lifecycle callbacks and activity launches to an
 * ActivityDelegate, by default ActivityDelegateImplDefault, which it creates lazily. It owns the
 * DAOs that getDao hands out and closes them when the activity finishes or is destroyed.
 * httpSuccess fills views tagged "fast:<key>" from a JSON reply, and helpers cover version info,
 * views, screen size and the soft keyboard. The delegate must exist before onStart, which holds
 * once onCreate has run; a delegate set with setActivityDelegate before onCreate is kept.
 */
package com.seldavel.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.seldavel.ahibernate.dao.BaseDao;
import com.seldavel.ahibernate.dao.impl.BaseDaoImpl;
import com.seldavel.ahibernate.util.DBHelper;
import com.seldavel.net.JsonHandler;
import com.seldavel.util.Util4View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity
		implements Handler.Callback, JsonHandler {

	/**
	 * Every DAO created by getDao; null until the first call.
	 */
	private List<BaseDao<?>> daos;
	
	private ActivityDelegate delegate;
	
	/**
	 * Set to true by the delegate's onFinish; nothing here resets it.
	 */
	private boolean activityFinished = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Delegate work runs before super.onCreate, so registration and injection come before the
		// platform's own create steps.
		initDelegate();
		delegate.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// initDelegate is repeated here so a delegate exists whichever of onCreate or
		// setContentView runs first. View injection needs the content view already set, so it
		// follows the super call.
		initDelegate();
		delegate.injectView();
	}

	private void initDelegate(){
		if(null == delegate){
			delegate = new ActivityDelegateImplDefault(this);
		}
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initDelegate();
		delegate.injectView();
	}
	 
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initDelegate();
		delegate.injectView();
	}
	 
	@Override
	protected void onStart() {
		delegate.onStart();
		super.onStart();
	}

	@Override
	protected void onRestart() {
		delegate.onRestart();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		delegate.onResume();
		super.onResume();
	}

	@Override
	public void finish() {
		// Closes and clears the DAOs before the delegate drops the activity from ActivityManager.
		// onDestroy repeats the loop, which then finds an empty list.
		if(daos != null){for(int i=0; i<daos.size(); i++)daos.get(i).closeDB(); daos.clear();}
		delegate.onFinish();
		super.finish();
	}

	@Override
	protected void onPause() {
		delegate.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		delegate.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if(daos != null){for(int i=0; i<daos.size(); i++)daos.get(i).closeDB(); daos.clear();}
		delegate.onDestroy();
		super.onDestroy();
	}

	public BaseActivity self() {
        return this;
    }
	
	public Handler getHandler(){
		// Each call returns a new Handler with this activity as its callback. Because
		// handleMessage returns false, messages fall through to the Handler's own handleMessage
		// unless a subclass overrides it.
		return new Handler(this);
	}

	public boolean handleMessage(Message msg) {
		return false;
	}
	
	/**
	 * 默认启动Activity
	 * @param cls - "XXX.class"
	 */
	public void startActivity(Class<?> cls) {
		delegate.startActivity(cls);
	}

	/**
	 * 默认启动Activity并传递参数(多个)
	 * @param cls - "XXX.class"
	 * @param params - 参数Map(key即接收的参数命名)
	 */
	public void startActivity(Class<?> cls, Map<String, Object> params) {
		delegate.startActivity(cls, params);
	}

	/**
	 * 启动Activity并传递参数(一个)
	 * @param cls - "XXX.class"
	 * @param param - 参数
	 */
	public void startActivity(Class<?> cls, String key, Object param){
		delegate.startActivity(cls, key, param);
	}

	/**
	 * 默认启动Activity并设置RequestCode
	 * @param cls - "XXX.class"
	 * @param requestCode - RequestCode
	 */
	public void startActivityForResult(Class<?> cls, int requestCode) {
		delegate.startActivityForResult(cls, requestCode);
	}

	/**
	 * 启动Activity并传递参数(多个)并设置RequestCode
	 * @param cls - "XXX.class"
	 * @param requestCode - RequestCode
	 * @param params - 参数Map(key即接收的参数命名)
	 */
	public void startActivityForResult(Class<?> cls, int requestCode, Map<String, Object> params) {
		delegate.startActivityForResult(cls, requestCode, params);
	}

	/**
	 * 启动Activity并传递参数(一个)并设置RequestCode
	 * @param cls - "XXX.class"
	 * @param requestCode - RequestCode
	 * @param param - 参数
	 */
	public void startActivityForResult(Class<?> cls, int requestCode, String key, Object param) {
		delegate.startActivityForResult(cls, requestCode, key, param);
	}
	
	/**
	 * 启动Activity并传递参数(多个)并设置RequestCode
	 * @param cls - "XXX.class"
	 * @param requestCode - RequestCode
	 * @param params - 参数
	 */
	public void startActivityForResult(Class<?> cls, int requestCode, String[] keys, Object[] params) {
		// Pairs keys[i] with params[i], so params must be at least as long as keys. A repeated key
		// keeps its last value: keys {a, a} with params {1, 2} sends a = 2.
		Map<String, Object> map = new HashMap<String, Object>();
		for(int i = 0; i < keys.length; i++){
			map.put(keys[i], params[i]);
		}
		delegate.startActivityForResult(cls, requestCode, map);
	}
	
	/**
	 * 获取数据库
	 * 
	 * @param entityClass
	 *            Entity
	 * @return
	 */
	public <T> BaseDao<T> getDao(Class<?> entityClass) {
		// Uses the package name as the database name and versionCode as its version, so the
		// database version follows the app version.
		return getDao(entityClass, getPackageName(), getVersionCode());
	}

	/**
	 * 获取数据库
	 * 
	 * @param entityClass
	 *            Entity
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T> BaseDao<T> getDao(Class<?> entityClass, String name, int dbVersion) {
		if (daos == null) {
			daos = new ArrayList<BaseDao<?>>();
		}
		// A new DBHelper and DAO are built on every call, even for the same entity, and all stay
		// open until finish or onDestroy.
		BaseDao<T> baseDao = new BaseDaoImpl<T>(new DBHelper(this, name, null, dbVersion), entityClass);
		daos.add(baseDao);
		return baseDao;
	}
	
	public void httpSuccess(String jsonReturn) {
		try {
			JSONObject json = new JSONObject(jsonReturn);
			Iterator<String> it = json.keys();
			View rootView = getWindow().getDecorView();
			while(it.hasNext()){
				String key = it.next();
				// Only top-level keys are read. For {"title": 3}, a view tagged "fast:title"
				// receives "3", and keys without a matching view are skipped.
				View view = rootView.findViewWithTag("fast:" + key);
				if(null != view){
					String value = json.getString(key);
					Util4View.setValueToView(value, view);
				}
			}
		} catch (JSONException e) {
			// Malformed JSON surfaces as an unchecked RuntimeException wrapping the JSONException.
			throw new RuntimeException(e);
		}
	}

	public void httpError(int errorCode) {
		
	}

	@Override
	public void httpCancel() {
		
	}
	
	public int getVersionCode(){
		// Falls back to 1 if the package lookup fails, and getDao then uses 1 as the database
		// version.
		int versionCode = 1;
		PackageManager packageManager;
		try {
			packageManager = this.getPackageManager();
			PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}
	
	public String getVersionName(){
		// Stays null when the package lookup fails.
		String versionName = null;
		PackageManager packageManager;
		try {
			packageManager = this.getPackageManager();
			PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
		}
		return versionName;
		
	}
	
	public ActivityDelegate getActivityDelegate() {
		return delegate;
	}

	public void setActivityDelegate(ActivityDelegate delegate) {
		this.delegate = delegate;
	}

	public boolean isActivityFinished() {
		return activityFinished;
	}

	public void setActivityFinished(boolean activityFinished) {
		this.activityFinished = activityFinished;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id){
    	return (T) findViewById(id);
    }
	
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(View v, int id){
    	return (T) v.findViewById(id);
    }
	
	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}
	
	public void hiddenKeyboard(EditText view){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public void hiddenKeyboard(){
		View focus = getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from.
		if(focus == null){
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void hiddenView(View view){
		view.setVisibility(View.GONE);
	}
	
	public void hiddenView(int id){
		// The id must be in the current layout; otherwise findViewById returns null and this call
		// throws NullPointerException.
		findViewById(id).setVisibility(View.GONE);
	}
	public void showView(View view){
		view.setVisibility(View.VISIBLE);
	}
	
	public void showView(int id){
		findViewById(id).setVisibility(View.VISIBLE);
	}
	
}
