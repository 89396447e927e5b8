package com.seldavel.app;

import android.os.Bundle;

import java.util.Map;

/**
 * Lifecycle hooks and start helpers that BaseActivity and BaseFragmentActivity forward to. Each
 * lifecycle hook is called before the matching super call in those classes.
 */
public interface ActivityDelegate {

	void onCreate(Bundle savedInstanceState);
	
	/**
	 * Called after every setContentView overload, once the layout is attached, so view lookups can
	 * find the views.
	 */
	void injectView();

	void onStart();

	void onRestart();

	void onResume();
	
	void onFinish();

	void onPause();

	void onStop();

	void onDestroy();
	
	/**
	 * 默认启动Activity
	 * @param cls - "XXX.class"
	 */
	void startActivity(Class<?> cls);
	
	/**
	 * 启动Activity并传递参数(一个)
	 * @param cls - "XXX.class"
	 * @param param - 参数
	 */
	void startActivity(Class<?> cls, String key, Object param);
	
	/**
	 * 启动Activity并传递参数(多个)
	 * @param cls - "XXX.class"
	 * @param params - 参数Map(key即接收的参数命名)
	 */
	void startActivity(Class<?> cls, Map<String, Object> params);			

	/**
	 * 默认启动Activity并设置RequestCode
	 * @param cls - "XXX.class"
	 * @param requestCode - RequestCode
	 */
	void startActivityForResult(Class<?> cls, int requestCode);

	/**
	 * 启动Activity并传递参数(一个)并设置RequestCode
	 * @param cls - "XXX.class"
	 * @param requestCode - RequestCode
	 * @param param - 参数
	 */
	void startActivityForResult(Class<?> cls, int requestCode, String key, Object param);
	
	/**
	 * 启动Activity并传递参数(多个)并设置RequestCode
	 * @param cls - "XXX.class"
	 * @param requestCode - RequestCode
	 * @param params - 参数Map(key即接收的参数命名)
	 */
	void startActivityForResult(Class<?> cls, int requestCode, Map<String, Object> params);

}
