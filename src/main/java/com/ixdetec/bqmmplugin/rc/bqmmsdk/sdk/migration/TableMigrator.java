/*
 * Adds columns to an existing SQLite table only when they are missing. Before checking, it creates
 * the table from the class if needed, then reads the table's CREATE statement from sqlite_master
 * and matches the column name against it. TableInfo's checked flag caches a positive existence
 * check so that sqlite_master is not queried again.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixdetec.bqmmplugin.rc.baseframe.db.SqlBuilder;
import com.ixdetec.bqmmplugin.rc.baseframe.db.utils.DbUtils;
import com.ixdetec.bqmmplugin.rc.baseframe.db.utils.TableInfo;

import java.util.regex.Pattern;

public class TableMigrator {
    /**
     * Each column is checked and added on its own, in array order.
     */
    public static void addColumns(SQLiteDatabase database, Class type, String[] columns) {
        for (String column : columns) {
            addColumn(database, type, column);
        }
    }

    /**
     * The column string is a full column definition (name plus type) placed after ADD COLUMN; only
     * its first word is used for the existence check.
     */
    public static void addColumn(SQLiteDatabase database, Class type, String column) {
        String sql = "ALTER TABLE " + DbUtils.getTableName(type) + " ADD COLUMN " + column;
        if (!hasColumn(database, column, type)) {
            database.execSQL(sql);
        }
    }

    private static boolean hasColumn(SQLiteDatabase database, String column, Class<?> type) {
        // If the table is created here and its new definition already lists the column, no ALTER
        // runs.
        ensureTable(type, database);

        String tableName = DbUtils.getTableName(type);
        String sql = String.format("select sql from sqlite_master where type = 'table' and name = '%s'", tableName);
        Cursor cursor = database.rawQuery(sql, null);
        String tableDefinition = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                tableDefinition = cursor.getString(cursor.getColumnIndex("sql"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Present when one definition of the stored CREATE TABLE text starts with the column's
        // name. A missing definition counts as absent.
        String name = column.trim().split("\\s+")[0];
        // For "isNew TEXT" the name is "isNew". It matches when preceded by "(" or "," and
        // followed by whitespace, "," or ")". The match ignores case, and the s flag lets it span
        // a multi-line definition.
        return tableDefinition != null
                && tableDefinition.matches("(?is).*[(,]\\s*" + Pattern.quote(name) + "[\\s,)].*");
    }

    private static void ensureTable(Class<?> type, SQLiteDatabase database) {
        if (!tableExists(TableInfo.get(type), database)) {
            database.execSQL(SqlBuilder.getCreateTableSql(type));
        }
    }

    private static boolean tableExists(TableInfo tableInfo, SQLiteDatabase db) {
        // A positive result is cached in the TableInfo, so later calls skip the query.
        if (tableInfo.isChecked()) {
            return true;
        }

        Cursor cursor = null;
        try {
            String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name ='" + tableInfo.getTableName()
                    + "' ";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    tableInfo.setChecked(true);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }
}
