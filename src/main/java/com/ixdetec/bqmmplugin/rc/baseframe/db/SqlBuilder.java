package com.ixdetec.bqmmplugin.rc.baseframe.db;

import com.ixdetec.bqmmplugin.rc.baseframe.db.utils.TableInfo;

import java.lang.reflect.Field;

/**
 * SQL text built from an entity's TableInfo.
 */
public class SqlBuilder {

    /**
     * CREATE TABLE with one "name TYPE" column per field. The @Id field becomes an
     * auto-increment primary key; an entity without one gets an implicit "_id" key.
     */
    public static String getCreateTableSql(Class<?> type) {
        TableInfo info = TableInfo.get(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sql.append(info.getTableName()).append(" (");
        Field id = info.getIdField();
        sql.append(id == null ? "_id" : id.getName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field column : info.getColumns()) {
            sql.append(", ").append(column.getName()).append(' ')
                    .append(TableInfo.getColumnType(column.getType()));
        }
        sql.append(")");
        return sql.toString();
    }
}
