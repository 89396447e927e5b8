package com.seldavel.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldavel.ahibernate.dao.BaseDao;
import com.seldavel.ahibernate.util.DBHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * BaseDao over one DBHelper for one @Table bean class; its table is made when the DAO is created.
 * Values go through ContentValues and "?" arguments. Inserts of a list run in one transaction.
 */
public class BaseDaoImpl<T> implements BaseDao<T> {

    private final DBHelper dbHelper;
    private final Class<?> clazz;
    private final String tableName;
    private final List<Field> fields;
    private final Field primaryKey;

    public BaseDaoImpl(DBHelper dbHelper, Class<?> clazz) {
        this.dbHelper = dbHelper;
        this.clazz = clazz;
        this.tableName = DBHelper.getTableName(clazz);
        this.fields = DBHelper.getColumnFields(clazz);
        this.primaryKey = DBHelper.getPrimaryKey(clazz);
        dbHelper.createTable(clazz);
    }

    @Override
    public List<T> find(String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy, String limit) {
        List<T> list = new ArrayList<T>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("\"" + tableName + "\"", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                list.add(toEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    @Override
    public void insert(List<T> entities) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (T entity : entities) {
                db.insert("\"" + tableName + "\"", null, toValues(entity));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void delete(String whereClause, String[] whereArgs) {
        dbHelper.getWritableDatabase().delete("\"" + tableName + "\"", whereClause, whereArgs);
    }

    @Override
    public void delete(List<T> entities) {
        if (primaryKey == null) {
            throw new IllegalStateException(clazz.getName() + " has no @PrimaryKey");
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = "\"" + DBHelper.getColumnName(primaryKey) + "\"=?";
        db.beginTransaction();
        try {
            for (T entity : entities) {
                Object id = get(primaryKey, entity);
                db.delete("\"" + tableName + "\"", where, new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void closeDB() {
        dbHelper.close();
    }

    private ContentValues toValues(T entity) {
        ContentValues values = new ContentValues();
        for (Field field : fields) {
            String column = DBHelper.getColumnName(field);
            Object value = get(field, entity);
            if (field == primaryKey && DBHelper.isAutoCreate(field)
                    && (value == null || ((Number) value).longValue() == 0)) {
                continue;
            }
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                values.put(column, ((Number) value).intValue());
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else if (value instanceof Double || value instanceof Float) {
                values.put(column, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                values.put(column, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof byte[]) {
                values.put(column, (byte[]) value);
            } else {
                values.put(column, value.toString());
            }
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private T toEntity(Cursor cursor) {
        T entity;
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            entity = (T) constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + clazz.getName(), e);
        }
        for (Field field : fields) {
            int index = cursor.getColumnIndex(DBHelper.getColumnName(field));
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Class<?> type = field.getType();
            Object value;
            if (type == int.class || type == Integer.class) {
                value = cursor.getInt(index);
            } else if (type == long.class || type == Long.class) {
                value = cursor.getLong(index);
            } else if (type == short.class || type == Short.class) {
                value = cursor.getShort(index);
            } else if (type == byte.class || type == Byte.class) {
                value = (byte) cursor.getInt(index);
            } else if (type == double.class || type == Double.class) {
                value = cursor.getDouble(index);
            } else if (type == float.class || type == Float.class) {
                value = cursor.getFloat(index);
            } else if (type == boolean.class || type == Boolean.class) {
                value = cursor.getInt(index) != 0;
            } else if (type == byte[].class) {
                value = cursor.getBlob(index);
            } else {
                value = cursor.getString(index);
            }
            try {
                field.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return entity;
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
