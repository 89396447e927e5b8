package com.seldavel.ahibernate.dao;

import java.util.List;

/**
 * 数据访问: reads and writes one @Table bean class. Selections take their values as "?" args.
 */
public interface BaseDao<T> {

    /**
     * Query like SQLiteDatabase.query; columns null means all. Each row becomes a bean with its
     * @Column fields set.
     */
    List<T> find(String[] columns, String selection, String[] selectionArgs, String groupBy,
                 String having, String orderBy, String limit);

    void insert(List<T> entities);

    void delete(String whereClause, String[] whereArgs);

    /** Deletes the rows with these beans' primary keys. */
    void delete(List<T> entities);

    void closeDB();
}
