package com.ixdetec.bqmmplugin.rc.baseframe.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.ixdetec.bqmmplugin.rc.baseframe.db.utils.TableInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A small object store over SQLite: one table per entity class (see TableInfo), rows written from
 * and read into the entity's fields by reflection. All values travel as bound parameters; the
 * "where" texts name columns by field name, with a "?" per argument.
 */
public class EntityDb {

    /**
     * Told about every entity when the database version goes up, with the "name TYPE" text of
     * each column the entity has now, so that an older table can gain the columns its bean
     * gained. Tables that do not exist yet are created after it.
     */
    public interface UpgradeListener {
        void onUpgrade(SQLiteDatabase db, Class<?> type, String[] columns);
    }

    private final SQLiteOpenHelper helper;

    public EntityDb(Context context, String name, int version, final Class<?>[] types,
                    final UpgradeListener listener) {
        helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> type : types) {
                    db.execSQL(SqlBuilder.getCreateTableSql(type));
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (Class<?> type : types) {
                    listener.onUpgrade(db, type, SqlBuilder.getColumnDefinitions(type));
                }
                onCreate(db);
            }
        };
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /**
     * Runs the work in one transaction; it is rolled back if the work throws.
     */
    public void inTransaction(Runnable work) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            work.run();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts the entity as a new row; its (int) @Id field, if any, receives the new row id.
     */
    public void insert(Object entity) {
        TableInfo info = TableInfo.get(entity.getClass());
        List<Field> columns = info.getColumns();
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        Object[] values = new Object[columns.size()];
        for (int i = 0; i < values.length; i++) {
            names.append(i == 0 ? "" : ", ").append(columns.get(i).getName());
            marks.append(i == 0 ? "?" : ", ?");
            values[i] = valueOf(columns.get(i), entity);
        }
        SQLiteStatement statement = db().compileStatement("INSERT INTO " + info.getTableName()
                + " (" + names + ") VALUES (" + marks + ")");
        try {
            bind(statement, values, 0);
            long rowId = statement.executeInsert();
            if (info.getIdField() != null) {
                info.getIdField().set(entity, (int) rowId);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            statement.close();
        }
    }

    /**
     * Writes every column of the entity (the key aside) into the rows that match; returns their
     * number.
     */
    public int update(Object entity, String where, Object... args) {
        TableInfo info = TableInfo.get(entity.getClass());
        List<Field> columns = info.getColumns();
        StringBuilder sql = new StringBuilder("UPDATE ").append(info.getTableName()).append(" SET ");
        Object[] values = new Object[columns.size()];
        for (int i = 0; i < values.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(columns.get(i).getName()).append(" = ?");
            values[i] = valueOf(columns.get(i), entity);
        }
        SQLiteStatement statement = db().compileStatement(sql.append(" WHERE ").append(where).toString());
        try {
            bind(statement, values, 0);
            bind(statement, args, values.length);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /**
     * Deletes the rows of the entity's table that match (all rows for a null where); returns
     * their number.
     */
    public int delete(Class<?> type, String where, Object... args) {
        return execute("DELETE FROM " + TableInfo.get(type).getTableName() + clause(where), args);
    }

    public long count(Class<?> type, String where, Object... args) {
        SQLiteStatement statement = db().compileStatement("SELECT COUNT(*) FROM "
                + TableInfo.get(type).getTableName() + clause(where));
        try {
            bind(statement, args, 0);
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    /**
     * The matching rows as entities (all rows for a null where), in the given order (row order
     * for null), at most limit of them (no limit for a negative one). The arguments must not be
     * null here.
     */
    public <T> List<T> query(Class<T> type, String where, String orderBy, int limit, Object... args) {
        TableInfo info = TableInfo.get(type);
        String sql = "SELECT * FROM " + info.getTableName() + clause(where)
                + " ORDER BY " + (orderBy == null ? "rowid" : orderBy)
                + (limit < 0 ? "" : " LIMIT " + limit);
        String[] selectionArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object value = toSqlValue(args[i]);
            selectionArgs[i] = value == null ? null : value.toString();
        }
        List<T> result = new ArrayList<>();
        Cursor cursor = db().rawQuery(sql, selectionArgs);
        try {
            while (cursor.moveToNext()) {
                T entity = newInstance(type);
                if (info.getIdField() != null) {
                    read(cursor, info.getIdField(), entity);
                }
                for (Field column : info.getColumns()) {
                    read(cursor, column, entity);
                }
                result.add(entity);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private int execute(String sql, Object[] args) {
        SQLiteStatement statement = db().compileStatement(sql);
        try {
            bind(statement, args, 0);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private static String clause(String where) {
        return where == null ? "" : " WHERE " + where;
    }

    private static Object valueOf(Field column, Object entity) {
        try {
            return toSqlValue(column.get(entity));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Booleans as 1/0, whole numbers as long, other numbers as double, text as is.
     */
    private static Object toSqlValue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value;
    }

    private static void bind(SQLiteStatement statement, Object[] values, int offset) {
        for (int i = 0; i < values.length; i++) {
            Object value = toSqlValue(values[i]);
            int index = offset + i + 1;
            if (value == null) {
                statement.bindNull(index);
            } else if (value instanceof Long) {
                statement.bindLong(index, (Long) value);
            } else if (value instanceof Double) {
                statement.bindDouble(index, (Double) value);
            } else {
                statement.bindString(index, value.toString());
            }
        }
    }

    /**
     * Sets the field from its column; a missing column or SQL NULL leaves the field as it is.
     */
    private static void read(Cursor cursor, Field field, Object entity) {
        int index = cursor.getColumnIndex(field.getName());
        if (index < 0 || cursor.isNull(index)) {
            return;
        }
        Class<?> type = field.getType();
        Object value;
        if (type == String.class) {
            value = cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            value = cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            value = cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            value = cursor.getShort(index);
        } else if (type == boolean.class || type == Boolean.class) {
            value = cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            value = cursor.getFloat(index);
        } else {
            value = cursor.getDouble(index);
        }
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}
