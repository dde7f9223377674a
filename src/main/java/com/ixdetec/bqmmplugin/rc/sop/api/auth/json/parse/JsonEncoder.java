/*
 * Encodes by recursion: strings, numbers and booleans pass through, collections become arrays of
 * encoded items, and any other object becomes a JSON object of its non-null instance fields, read
 * by reflection up the class chain. toJson then quotes a top-level string and prints anything else
 * with toString.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.auth.json.parse;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a request object into JSON text, naming each member after its Java field. Static,
 * transient and null fields are left out; superclass fields are included.
 */
public class JsonEncoder {

    public static String toJson(Object obj) throws JSONException, IllegalAccessException {
        Object value = encode(obj);
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        // A null argument gives JSONObject.NULL, which prints as null.
        return value.toString();
    }

    private static Object encode(Object obj) throws JSONException, IllegalAccessException {
        if (obj == null) {
            return JSONObject.NULL;
        }
        if (obj instanceof String || obj instanceof Number || obj instanceof Boolean) {
            return obj;
        }
        if (obj instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) obj) {
                array.put(encode(item));
            }
            return array;
        }
        JSONObject json = new JSONObject();
        // The walk starts at the runtime class and the has check keeps the first value, so a
        // subclass field hides a superclass field of the same name.
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object fieldValue = field.get(obj);
                if (fieldValue != null && !json.has(field.getName())) {
                    json.put(field.getName(), encode(fieldValue));
                }
            }
        }
        return json;
    }
}
