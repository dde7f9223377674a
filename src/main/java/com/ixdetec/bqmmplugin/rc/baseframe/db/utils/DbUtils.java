package com.ixdetec.bqmmplugin.rc.baseframe.db.utils;

/**
 * Naming rules of the db layer.
 */
public class DbUtils {

    /**
     * The table of an entity class: its full name with dots replaced by underscores.
     */
    public static String getTableName(Class<?> type) {
        return type.getName().replace('.', '_');
    }
}
