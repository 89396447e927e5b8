package com.seldavel.ahibernate.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.seldavel.ahibernate.annotation.Column;
import com.seldavel.ahibernate.annotation.PrimaryKey;
import com.seldavel.ahibernate.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库帮助类: opens the database and makes the table of each annotated bean class it is given
 * ({@link #createTable}, called by BaseDaoImpl): table @Table(name) (else the simple class name),
 * one column per @Column field (superclasses included) typed INTEGER (integers, booleans), REAL
 * (float, double), BLOB (byte[]) or TEXT, the @PrimaryKey field as PRIMARY KEY (INTEGER PRIMARY
 * KEY AUTOINCREMENT when autoCreate on an integer field). A new database version drops every
 * table, so each is made again with the current columns when its DAO is next opened.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tables are made per bean class by createTable
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<String> tables = new ArrayList<String>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
        try {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
        }
    }

    /** Creates the bean class's table if it does not exist yet. */
    public void createTable(Class<?> clazz) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(getTableName(clazz)).append("\" (");
        List<Field> fields = getColumnFields(clazz);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append('"').append(getColumnName(field)).append("\" ").append(getColumnType(field.getType()));
            PrimaryKey pk = field.getAnnotation(PrimaryKey.class);
            if (pk != null) {
                sql.append(isAutoCreate(field) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        sql.append(")");
        getWritableDatabase().execSQL(sql.toString());
    }

    public static String getTableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        return table != null ? table.name() : clazz.getSimpleName();
    }

    /** The @Column fields of the class and its superclasses, made accessible. */
    public static List<Field> getColumnFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    public static String getColumnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    /** The @PrimaryKey field, or null. */
    public static Field getPrimaryKey(Class<?> clazz) {
        for (Field field : getColumnFields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    /** True when SQLite assigns this primary key (autoCreate on an integer field). */
    public static boolean isAutoCreate(Field field) {
        PrimaryKey pk = field.getAnnotation(PrimaryKey.class);
        return pk != null && pk.autoCreate() && isInteger(field.getType());
    }

    public static boolean isInteger(Class<?> type) {
        return type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class;
    }

    private static String getColumnType(Class<?> type) {
        if (isInteger(type) || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return "TEXT";
    }
}
