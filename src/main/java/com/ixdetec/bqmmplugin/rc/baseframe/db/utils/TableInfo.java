package com.ixdetec.bqmmplugin.rc.baseframe.db.utils;

import com.ixdetec.bqmmplugin.rc.baseframe.db.annotation.Id;
import com.ixdetec.bqmmplugin.rc.baseframe.db.annotation.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cached description of an entity class: its table name, its @Id field (if any) and its column
 * fields. Columns are the non-static, non-transient fields of the class and its superclasses
 * whose type has a column type (see getColumnType).
 */
public class TableInfo {
    private static final Map<Class<?>, TableInfo> cache = new HashMap<Class<?>, TableInfo>();

    private final String tableName;
    private Field idField;
    private final List<Field> columns = new ArrayList<Field>();
    private volatile boolean checked;

    private TableInfo(Class<?> type) {
        tableName = DbUtils.getTableName(type);
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isAnnotationPresent(Transient.class) || field.isSynthetic()
                        || getColumnType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                if (idField == null && field.isAnnotationPresent(Id.class)) {
                    idField = field;
                } else {
                    columns.add(field);
                }
            }
        }
    }

    public static TableInfo get(Class<?> type) {
        synchronized (cache) {
            TableInfo info = cache.get(type);
            if (info == null) {
                info = new TableInfo(type);
                cache.put(type, info);
            }
            return info;
        }
    }

    /**
     * SQLite column type of a field type, or null when the type is not stored.
     */
    public static String getColumnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class
                || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * The @Id field, or null when the entity has none.
     */
    public Field getIdField() {
        return idField;
    }

    /**
     * The column fields, without the @Id field.
     */
    public List<Field> getColumns() {
        return Collections.unmodifiableList(columns);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
