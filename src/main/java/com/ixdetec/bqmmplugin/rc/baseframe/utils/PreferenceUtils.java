package com.ixdetec.bqmmplugin.rc.baseframe.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * SharedPreferences access by (file, key). String, Integer, Long, Boolean and Float values are
 * stored natively; any other value must be Serializable and is stored as a Base64 string, read
 * back with getObject.
 */
public class PreferenceUtils {

    private static SharedPreferences prefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key.
     */
    public static void put(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context, fileName).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, serialize((Serializable) value));
        }
        editor.commit();
    }

    /**
     * Reads a natively stored value of the default value's type, or the default when absent.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String fileName, String key, T defaultValue) {
        SharedPreferences sp = prefs(context, fileName);
        if (!sp.contains(key)) {
            return defaultValue;
        }
        Object value;
        if (defaultValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            value = sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            value = sp.getFloat(key, (Float) defaultValue);
        } else {
            value = sp.getString(key, (String) defaultValue);
        }
        return (T) value;
    }

    /**
     * Null when absent.
     */
    public static String getString(Context context, String fileName, String key) {
        return prefs(context, fileName).getString(key, null);
    }

    /**
     * 0 when absent.
     */
    public static int getInt(Context context, String fileName, String key) {
        return prefs(context, fileName).getInt(key, 0);
    }

    /**
     * The value stored by put for a non-native type, or null when absent or unreadable.
     */
    public static Object getObject(Context context, String fileName, String key) {
        String data = prefs(context, fileName).getString(key, null);
        if (data == null) {
            return null;
        }
        return deserialize(data);
    }

    /**
     * Replaces the whole content of the file with the list, one entry per index key.
     */
    public static void putList(Context context, String fileName, List<String> list) {
        SharedPreferences.Editor editor = prefs(context, fileName).edit();
        editor.clear();
        for (int i = 0; i < list.size(); i++) {
            editor.putString(String.valueOf(i), list.get(i));
        }
        editor.commit();
    }

    /**
     * Removes every entry of the file.
     */
    public static void clear(Context context, String fileName) {
        prefs(context, fileName).edit().clear().commit();
    }

    private static String serialize(Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot serialize " + value.getClass().getName(), e);
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    private static Object deserialize(String data) {
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            KJLoger.debug("cannot read stored object: " + e);
            return null;
        }
    }
}
