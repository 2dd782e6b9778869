/*
 * Keeps a process-wide registry of named SharedPreferences and reads typed values from them.
 * initAll opens each name in private mode and stores it in the map, and getValue works only for a
 * name registered that way. getValue picks the typed getter from the runtime class of the default
 * value, so the default also fixes the type read back.
 */
package com.rallatra.patrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PreferencesHelper {
    /**
     * Being volatile lets the double-checked locking in getInstance publish a fully built object.
     */
    public static volatile PreferencesHelper instance;
    /**
     * Maps each registered name to its opened preferences; registering a name again replaces its
     * entry.
     */
    public Map<String, SharedPreferences> preferences = new HashMap();

    public static PreferencesHelper getInstance() {
        if (instance == null) {
            synchronized (PreferencesHelper.class) {
                if (instance == null) {
                    instance = new PreferencesHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Throws NullPointerException for a null or empty name.
     */
    private void checkName(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new NullPointerException("SharedPreferences的名字不能为空");
        }
    }

    /**
     * An unregistered name throws NullPointerException. A null default, or a default of another
     * type such as a List, throws IllegalArgumentException.
     */
    public <T> T getValue(String name, String key, T defaultValue) {
        SharedPreferences sharedPreferences = this.preferences.get(name);
        if (sharedPreferences == null) {
            throw new NullPointerException("SharedPreferences为空");
        }
        // Byte and Short values are read as ints and narrowed by cast, so a stored 300 read with a
        // Byte default comes back as 44.
        if (defaultValue instanceof Byte) {
            return (T) Byte.valueOf((byte) sharedPreferences.getInt(key, ((Byte) defaultValue).byteValue()));
        }
        if (defaultValue instanceof Short) {
            return (T) Short.valueOf((short) sharedPreferences.getInt(key, ((Short) defaultValue).shortValue()));
        }
        if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(sharedPreferences.getInt(key, ((Integer) defaultValue).intValue()));
        }
        if (defaultValue instanceof Long) {
            return (T) Long.valueOf(sharedPreferences.getLong(key, ((Long) defaultValue).longValue()));
        }
        if (defaultValue instanceof Float) {
            return (T) Float.valueOf(sharedPreferences.getFloat(key, ((Float) defaultValue).floatValue()));
        }
        // Going through String.valueOf keeps the float's shortest decimal form, so 0.1f yields 0.1
        // rather than the 0.10000000149011612 that direct widening gives.
        if (defaultValue instanceof Double) {
            // doubles are kept as floats
            return (T) Double.valueOf(String.valueOf(sharedPreferences.getFloat(key, ((Double) defaultValue).floatValue())));
        }
        if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(sharedPreferences.getBoolean(key, ((Boolean) defaultValue).booleanValue()));
        }
        // Returns the first character of the stored string; a stored empty string makes charAt(0)
        // throw.
        if (defaultValue instanceof Character) {
            String string = sharedPreferences.getString(key, String.valueOf(defaultValue));
            return (T) Character.valueOf(string == null ? ' ' : string.charAt(0));
        } else if (defaultValue instanceof String) {
            return (T) sharedPreferences.getString(key, (String) defaultValue);
        } else {
            if (!(defaultValue instanceof Set)) {
                throw new IllegalArgumentException("defaultValue的参数类型有误");
            }
            return (T) sharedPreferences.getStringSet(key, (Set) defaultValue);
        }
    }

    /**
     * Shortcut for initAll with a one-name list.
     */
    public void init(Context context, String name) {
        ArrayList names = new ArrayList();
        names.add(name);
        initAll(context, names);
    }

    /**
     * Names are checked one at a time, so an empty name partway through throws after the earlier
     * names are already registered.
     */
    public void initAll(Context context, List<String> list) {
        if (context == null) {
            throw new NullPointerException("初始化的Context不能为null");
        } else if (list == null || list.isEmpty()) {
            throw new NullPointerException("SharedPreferences的集合不能为空");
        } else {
            for (String name : list) {
                checkName(name);
                this.preferences.put(name, context.getSharedPreferences(name, Context.MODE_PRIVATE));
            }
        }
    }
}
