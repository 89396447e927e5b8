/*
 * Reads annotations on an activity's class and on the fields it declares, and fills them in by
 * reflection: content view, intent extras, shared preferences, resources, DAOs, and views with
 * click handlers. It can also start a JSON network request. Each public inject method is
 * independent and finds its fields through getFieldsByAnn, so fields inherited from superclasses
 * are never touched. injectViews uses findViewById, so it only finds views after injectLayout or
 * setContentView has run. Every reflective failure is rethrown wrapped in a RuntimeException.
 */
package com.seldavel.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.seldavel.app.annotation.InjectDao;
import com.seldavel.app.annotation.InjectData;
import com.seldavel.app.annotation.InjectJson;
import com.seldavel.app.annotation.InjectLayout;
import com.seldavel.app.annotation.InjectResource;
import com.seldavel.app.annotation.InjectSharedPreferences;
import com.seldavel.app.annotation.InjectView;
import com.seldavel.app.annotation.Jsonable;
import com.seldavel.net.JsonHandler;
import com.seldavel.net.JsonTask;
import com.seldavel.util.Util4Json;
import com.seldavel.util.Util4Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注入处理器
 */
public class InjectHandler {

	/**
	 * The activity whose class and field annotations are read, and whose fields every inject
	 * method writes.
	 */
	private Activity activity;

	public InjectHandler(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 实现InjectSharedPreferences注解
	 */
	public void injectSharedPreferences() {
		try {
			List<Field> resFields = getFieldsByAnn(activity.getClass(), InjectSharedPreferences.class);
			if (resFields.size() > 0) {
				for (Field field : resFields) {
					InjectSharedPreferences spIOC = field.getAnnotation(InjectSharedPreferences.class);
					String name = spIOC.name();
					int mode = spIOC.mode();

					field.setAccessible(true);
					// Opens the preferences with the annotation's name and mode; the mode defaults
					// to MODE_PRIVATE.
					field.set(activity, activity.getSharedPreferences(name, mode));
					field.setAccessible(false);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 实现InjectData注解
	 */
	public void injectDatas() {
		try {
			List<Field> dataFields = getFieldsByAnn(activity.getClass(), InjectData.class);
			if (dataFields.size() > 0) {
				Intent intent = activity.getIntent();
				for (Field field : dataFields) {
					InjectData dataIOC = field.getAnnotation(InjectData.class);
					String key = dataIOC.key();
					// A field whose key is empty is skipped and keeps its current value.
					if (!key.equals("")) {
						field.setAccessible(true);

						Class<?> fieldType = field.getType();
						String simpleName = fieldType.getSimpleName();
						// Boxed types match by class and primitives match by simple name. A
						// missing extra yields -1 for numbers, false for boolean and '0' for char,
						// while a String field gets whatever getStringExtra returns.
						if (fieldType.equals(Integer.class) || simpleName.equals("int")) {
							field.set(activity, intent.getIntExtra(key, -1));
						} else if (fieldType.equals(Long.class) || simpleName.equals("long")) {
							field.set(activity, intent.getLongExtra(key, -1));
						} else if (fieldType.equals(Double.class) || simpleName.equals("double")) {
							field.set(activity, intent.getDoubleExtra(key, -1));
						} else if (fieldType.equals(Float.class) || simpleName.equals("float")) {
							field.set(activity, intent.getFloatExtra(key, -1));
						} else if (fieldType.equals(Boolean.class) || simpleName.equals("boolean")) {
							field.set(activity, intent.getBooleanExtra(key, false));
						} else if (fieldType.equals(Character.class) || simpleName.equals("char")) {
							field.set(activity, intent.getCharExtra(key, '0'));
						} else if (fieldType.equals(String.class)) {
							field.set(activity, intent.getStringExtra(key));
						} else if (fieldType.isAnnotationPresent(Jsonable.class)) {
							String json = intent.getStringExtra(key);
							field.set(activity, Util4Json.toObject(json, fieldType));
						} else {
							// An unsupported type stops the loop, so later fields stay unset; the
							// caller receives this wrapped in a RuntimeException.
							throw new IllegalArgumentException("不支持的传输类型->" + fieldType);
						}

						field.setAccessible(false);
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 实现InjectLayout注解
	 */
	public void injectLayout() {
		try {
			if (activity.getClass().isAnnotationPresent(InjectLayout.class)) {
				InjectLayout layout = activity.getClass().getAnnotation(InjectLayout.class);
				int id = layout.id();
				// An id of 0 means no layout, so setContentView is skipped.
				if (id != 0) {
					activity.setContentView(id);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 实现InjectJson注解
	 */
	public void injectJson() {
		try {
			if (activity.getClass().isAnnotationPresent(InjectJson.class)) {
				Intent intent = activity.getIntent();
				Map<String, Object> params = new HashMap<String, Object>();
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// Every extra becomes a request parameter; for example, extras {page=2} are
					// sent as the net param page=2.
					for (String key : intent.getExtras().keySet()) {
						params.put(key, bundle.get(key));
					}
				}
				InjectJson jsonAnn = activity.getClass().getAnnotation(InjectJson.class);
				JsonTask task = new JsonTask();
				task.setCancelable(jsonAnn.cancelable());
				task.setNetUrl(jsonAnn.url());
				// The task only gets a result handler when the activity itself implements
				// JsonHandler.
				if (activity instanceof JsonHandler) {
					task.setJsonHandler((JsonHandler) activity);
				}
				task.addNetParams(params);
				// The request starts here; with no extras the params map is empty.
				task.execute();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 实现InjectResource注解
	 */
	public void injectResource() {
		try {
			String appPackage = activity.getPackageName();
			List<Field> resFields = getFieldsByAnn(activity.getClass(), InjectResource.class);
			if (resFields.size() > 0) {
				for (Field field : resFields) {
					InjectResource dataIOC = field.getAnnotation(InjectResource.class);
					int id = dataIOC.id();

					field.setAccessible(true);
					Class<?> fieldType = field.getType();
					if (fieldType.equals(String.class)) {
						// When id is 0 the field name selects the resource, so a field named title
						// resolves to R.string.title in the app package's R class.
						if (id == 0) {
							id = getResIdFromR(field, Class.forName(appPackage + ".R$string"));
						}
						field.set(activity, activity.getString(id));
					} else if (fieldType.equals(Drawable.class)) {
						if (id == 0) {
							id = getResIdFromR(field, Class.forName(appPackage + ".R$drawable"));
						}
						field.set(activity, activity.getResources().getDrawable(id));
					} else if (fieldType.equals(Integer.class) || fieldType.getSimpleName().equals("int")) {
						if (id == 0) {
							id = getResIdFromR(field, Class.forName(appPackage + ".R$color"));
						}
						field.set(activity, activity.getResources().getColor(id));
					} else if (fieldType.equals(Animation.class)) {
						if (id == 0) {
							id = getResIdFromR(field, Class.forName(appPackage + ".R$anim"));
						}
						field.set(activity, AnimationUtils.loadAnimation(activity, id));
					}
					field.setAccessible(false);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 实现InjectDao注解
	 */
	public void injectDaos() {
		try {
			// Only the two base classes hand out DAOs; other activities keep their DAO fields unset.
			if (activity instanceof BaseActivity || activity instanceof BaseFragmentActivity) {
				List<Field> viewFields = getFieldsByAnn(activity.getClass(), InjectDao.class);
				if (viewFields.size() > 0) {
					for (Field field : viewFields) {
						InjectDao daoAnn = field.getAnnotation(InjectDao.class);
						Class<?> clazz = daoAnn.clazz();
						String dbName = daoAnn.dbName();
						int dbVersion = daoAnn.dbVersion();
						field.setAccessible(true);
						// An empty dbName uses the base class's default getDao(clazz); otherwise
						// the named database and its version are used, and the version defaults to
						// 1.
						if (dbName == null || dbName.equals("")) {
							field.set(activity, activity instanceof BaseActivity ? ((BaseActivity) activity).getDao(clazz)
									: ((BaseFragmentActivity) activity).getDao(clazz));
						} else {
							field.set(activity, activity instanceof BaseActivity ? ((BaseActivity) activity).getDao(clazz, dbName, dbVersion)
									: ((BaseFragmentActivity) activity).getDao(clazz, dbName, dbVersion));
						}
						field.setAccessible(false);
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 实现InjectView注解
	 */
	public void injectViews() {
		try {
			String appPackage = activity.getPackageName();
			List<Field> viewFields = getFieldsByAnn(activity.getClass(), InjectView.class);
			if (viewFields.size() > 0) {
				for (Field field : viewFields) {
					InjectView fView = field.getAnnotation(InjectView.class);
					int id = fView.id();
					if (id == 0) {
						// The field name is looked up in R$id; if no match is found, the id stays
						// 0.
						id = getResIdFromR(field, Class.forName(appPackage + ".R$id"));
					}
					View view = activity.findViewById(id);
					// When no view is found, the field stays unset and no listeners are attached.
					if (view != null) {
						field.setAccessible(true);
						try {
							field.set(activity, view);
						} catch (IllegalArgumentException e1) {
							// Reports a type mismatch with both class names.
							throw new IllegalArgumentException(view.getClass().getName() + " 不能强转成 " + field.getType().getName());
						}
						field.setAccessible(false);

						String onClickMethodName = fView.onClick();
						if (!onClickMethodName.equals("")) {
							// getMethod finds only public methods, including inherited ones, that
							// take a single View. If no such method exists, NoSuchMethodException
							// aborts the whole injection.
							final Method onClickMethod = activity.getClass().getMethod(onClickMethodName, View.class);
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										onClickMethod.invoke(activity, v);
									} catch (Exception e) {
										// Exceptions thrown by the handler are logged rather than
										// rethrown, so a failing handler does not crash the click.
										Util4Log.handleLog(e);
									}
								}
							});
						}

						String onLongClickMethodName = fView.onLongClick();
						if (!onLongClickMethodName.equals("")) {
							final Method onLongClickMethod = activity.getClass().getMethod(onLongClickMethodName, View.class);
							view.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									try {
										onLongClickMethod.invoke(activity, v);
									} catch (Exception e) {
										Util4Log.handleLog(e);
									}
									// Returning false leaves the long press unconsumed.
									return false;
								}
							});
						}
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 根据字段在R文件中找对应的id
	 * 
	 * @param field
	 *            字段
	 * @param resClass
	 *            R文件中的资源类
	 * @return 资源id，找不到时为0
	 */
	private int getResIdFromR(Field field, Class<?> resClass) {
		int result = 0;
		String name = field.getName();
		// Only the public fields of the R inner class are searched, matched by exact field name.
		Field[] res = resClass.getFields();
		if (res != null && res.length > 0) {
			for (Field id : res) {
				if (id.getName().equals(name)) {
					try {
						// Any exception here is swallowed, which leaves result at 0.
						result = id.getInt(resClass.newInstance());
						break;
					} catch (Exception e) {
					}
				}
			}
		}
		// Returns 0 when no field of that name exists, and callers pass that 0 on as the resource
		// id.
		return result;
	}

	/**
	 * 根据注解遍历所有字段
	 */
	private List<Field> getFieldsByAnn(Class<?> clazz, Class<? extends Annotation> annClass) {
		List<Field> viewFields = new ArrayList<Field>();
		// getDeclaredFields covers only fields declared on clazz itself, not those of its
		// superclasses.
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			if (field.isAnnotationPresent(annClass)) {
				viewFields.add(field);
			}
		}
		return viewFields;
	}
}
