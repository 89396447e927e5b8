package com.seldavel.app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 获取字段类型的DAO
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectDao {
	/**
	 * 实体类
	 */
	Class<?> clazz();

	/**
	 * 数据库名称
	 */
	String dbName() default "";

	/**
	 * 数据库版本号
	 */
	int dbVersion() default 1;
}
