package com.ixdetec.bqmmplugin.rc.baseframe.db;

import com.ixdetec.bqmmplugin.rc.baseframe.db.utils.TableInfo;

import java.lang.reflect.Field;
import java.util.List;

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
        for (String column : getColumnDefinitions(type)) {
            sql.append(", ").append(column);
        }
        sql.append(")");
        return sql.toString();
    }

    /**
     * The "name TYPE" text of each column (the key left out), as CREATE TABLE writes it.
     */
    public static String[] getColumnDefinitions(Class<?> type) {
        List<Field> columns = TableInfo.get(type).getColumns();
        String[] definitions = new String[columns.size()];
        for (int i = 0; i < definitions.length; i++) {
            Field column = columns.get(i);
            definitions[i] = column.getName() + " " + TableInfo.getColumnType(column.getType());
        }
        return definitions;
    }
}
