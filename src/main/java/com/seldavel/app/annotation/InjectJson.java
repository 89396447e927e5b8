package com.seldavel.app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 获取JSON
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InjectJson {
	/**
	 * 请求url
	 */
	String url();

	/**
	 * 是否可取消
	 */
	boolean cancelable() default true;
}
