/*
 * Stores values as Gson JSON strings in a private SharedPreferences file and reads them back as a
 * requested class. Construction first moves any entries left in the older preferences file into
 * the current one.
 */
package com.norrara.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Map;
import java.util.Set;

public class CacheUtil {

    private static final String logTag = AppTag.getAppTag();

    private SharedPreferences prefs;
    
    private Gson gson;
    
    public CacheUtil(Context ctx) {
        // Entries from the "com.famob.sdk.cache" file are copied into "com.norrara.sdk.cache" and
        // the old file is emptied, so the migration runs only once. Copied keys overwrite entries
        // with the same key in the new file.
        SharedPreferences oldPrefs = ctx.getSharedPreferences("com.famob.sdk.cache", Context.MODE_PRIVATE);
        prefs = ctx.getSharedPreferences("com.norrara.sdk.cache", Context.MODE_PRIVATE);

        // Skipping an empty old file avoids writing to either file on each construction.
        if (oldPrefs.getAll().size() > 0) {
            migratePreferences(oldPrefs, prefs, true, false);
        }

        gson = new Gson();
    }

    private String readRaw(String key) {
        return prefs.getString(key, null);
    }

    /**
     * Only the six value types SharedPreferences can hold are copied; an entry of any other type
     * is skipped.
     */
    private static void copyEntries(SharedPreferences from, SharedPreferences.Editor to) {
        for (Map.Entry<String, ?> entry : from.getAll().entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();

            if (value instanceof String) {
                to.putString(key, (String) value);
            } else if (value instanceof Set) {
                to.putStringSet(key, (Set<String>) value);
            } else if (value instanceof Integer) {
                to.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                to.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                to.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                to.putBoolean(key, (Boolean) value);
            }
        }
    }

    /**
     * With emptyTo true the destination is cleared first, so it ends with only the source entries;
     * the constructor passes false and merges instead. The source is cleared before the
     * destination edit is applied.
     */
    private static void migratePreferences(SharedPreferences from, SharedPreferences to, boolean emptyFrom, boolean emptyTo) {
        SharedPreferences.Editor editor = to.edit();

        if (emptyTo) {
            editor.clear();
        }

        copyEntries(from, editor);

        if (emptyFrom) {
            from.edit().clear().apply();
        }

        editor.apply();
    }

    private boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Prints "test" wrapped in JSON quotes, the form in which put stores String values.
     */
    public static void main(String[] args) {
        Gson gson = new Gson();

        String str = gson.toJson("test");

        System.out.println(str);
    }

    public void clear(String key) {
        prefs.edit().remove(key).apply();
    }

    public <T> T get(String key, Class<T> clazz) {
        String str = readRaw(key);
        // A missing key yields null without calling Gson.
        if (str == null) {
            return null;
        }

        return gson.fromJson(str, clazz);
    }

    /**
     * The default is used only when the key is absent; a stored JSON null still parses to null
     * instead of def.
     */
    public <T> T get(String key, Class<T> clazz, T def) {
        return contains(key) ? get(key, clazz) : def;
    }

    /**
     * Every value, a String included, is stored as JSON text, which get reads back.
     */
    public <T> void put(String key, T value) {
        prefs.edit().putString(key, gson.toJson(value)).apply();
    }

    public void put(String key, String value) {
        // The cast makes overload resolution pick the generic put; without it this call would
        // select itself and recurse.
        put(key, (Object) value);
    }
}
