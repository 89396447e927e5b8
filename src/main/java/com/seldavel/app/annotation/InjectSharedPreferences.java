/*
 * Marks a field that receives the SharedPreferences named by name(), opened with mode(), which
 * defaults to private.
 */
package com.seldavel.app.annotation;

import android.content.Context;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 获取SharedPreferences信息
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectSharedPreferences {

	String name();

	int mode() default Context.MODE_PRIVATE;
}
