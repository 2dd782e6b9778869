package com.rallatra.patrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A name must be registered through init or initAll before getValue can read it.
 */
public final class PreferencesHelper {
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile PreferencesHelper instance;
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

    private void checkName(String str) {
        if (TextUtils.isEmpty(str)) {
            throw new NullPointerException("SharedPreferences的名字不能为空");
        }
    }

    /**
     * The runtime type of the default picks the getter. A null default, or a type not listed here,
     * throws IllegalArgumentException. A Byte is stored as an int.
     */
    public <T> T getValue(String str, String str2, T t) {
        SharedPreferences sharedPreferences = this.preferences.get(str);
        if (sharedPreferences == null) {
            throw new NullPointerException("SharedPreferences为空");
        }
        if (t instanceof Byte) {
            return (T) Byte.valueOf((byte) sharedPreferences.getInt(str2, ((Byte) t).byteValue()));
        }
        if (t instanceof Short) {
            return (T) Short.valueOf((short) sharedPreferences.getInt(str2, ((Short) t).shortValue()));
        }
        if (t instanceof Integer) {
            return (T) Integer.valueOf(sharedPreferences.getInt(str2, ((Integer) t).intValue()));
        }
        if (t instanceof Long) {
            return (T) Long.valueOf(sharedPreferences.getLong(str2, ((Long) t).longValue()));
        }
        if (t instanceof Float) {
            return (T) Float.valueOf(sharedPreferences.getFloat(str2, ((Float) t).floatValue()));
        }
        // The float goes through its string form, so 0.1f comes back as 0.1 rather than
        // 0.10000000149011612.
        if (t instanceof Double) {
            // doubles are kept as floats
            return (T) Double.valueOf(String.valueOf(sharedPreferences.getFloat(str2, ((Double) t).floatValue())));
        }
        if (t instanceof Boolean) {
            return (T) Boolean.valueOf(sharedPreferences.getBoolean(str2, ((Boolean) t).booleanValue()));
        }
        // Only the first character of the stored string is returned. An empty stored string throws
        // StringIndexOutOfBoundsException.
        if (t instanceof Character) {
            String string = sharedPreferences.getString(str2, String.valueOf(t));
            return (T) Character.valueOf(string == null ? ' ' : string.charAt(0));
        } else if (t instanceof String) {
            return (T) sharedPreferences.getString(str2, (String) t);
        } else {
            if (!(t instanceof Set)) {
                throw new IllegalArgumentException("defaultValue的参数类型有误");
            }
            return (T) sharedPreferences.getStringSet(str2, (Set) t);
        }
    }

    public void init(Context context, String str) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(str);
        initAll(context, arrayList);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. Registering a name again replaces its entry. An empty name
     * throws part way through and leaves the earlier names registered.
     */
    public void initAll(Context context, List<String> list) {
        if (context == null) {
            throw new NullPointerException("初始化的Context不能为null");
        } else if (list == null || list.isEmpty()) {
            throw new NullPointerException("SharedPreferences的集合不能为空");
        } else {
            for (String str : list) {
                checkName(str);
                this.preferences.put(str, context.getSharedPreferences(str, 0));
            }
        }
    }
}
