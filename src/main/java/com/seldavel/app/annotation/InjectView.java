package com.seldavel.app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 获取View
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
	/**
	 * View的ID
	 */
	int id() default 0;

	/**
	 * 点击事件
	 */
	String onClick() default "";

	/**
	 * 长按监听
	 */
	String onLongClick() default "";
}
