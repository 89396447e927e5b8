package com.seldavel.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 主键: marks the @Column field that is the table's primary key. autoCreate (integer fields
 * only) lets SQLite assign it (INTEGER PRIMARY KEY AUTOINCREMENT); the value is then left out of
 * an insert while it is 0 or null.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {

    boolean autoCreate() default true;
}
