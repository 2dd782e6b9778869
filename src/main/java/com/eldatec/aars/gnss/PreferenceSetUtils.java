/*
 * Small helpers for a string set stored under one SharedPreferences key. They read the set, test
 * membership, and add or remove one value by writing a changed copy back with apply, calling the
 * optional callback only when the set actually changed.
 */
package com.eldatec.aars.gnss;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public final class PreferenceSetUtils {

    public static Set<String> getStringSet(SharedPreferences sharedPreferences, String key) {
        // Returns null when the key has no value; callers should treat the returned set as
        // read-only.
        return sharedPreferences.getStringSet(key, null);
    }

    @SuppressLint({"CommitPrefEdits"})
    public static void removeFromSet(SharedPreferences sharedPreferences, String key, String value, OnSetChangedCallback callback) {
        Set<String> storedSet = sharedPreferences.getStringSet(key, null);
        // work on a copy: the instance returned by getStringSet must not be modified
        Set<String> stringSet = storedSet == null ? null : new HashSet<>(storedSet);
        // A missing set or an absent value ends the call with no write and no callback.
        if (stringSet == null || !stringSet.contains(value) || !stringSet.remove(value)) {
            return;
        }
        // apply updates the in-memory preferences before returning and writes to disk later, so
        // the callback already sees the new set through SharedPreferences.
        sharedPreferences.edit().remove(key).putStringSet(key, stringSet).apply();
        if (callback != null) {
            callback.onComplete();
        }
    }

    public static boolean containsInSet(SharedPreferences sharedPreferences, String key, String value) {
        Set<String> stringSet = sharedPreferences.getStringSet(key, null);
        if (stringSet == null) {
            return false;
        }
        return stringSet.contains(value);
    }

    @SuppressLint({"CommitPrefEdits"})
    public static void addToSet(SharedPreferences sharedPreferences, String key, String value, OnSetChangedCallback callback) {
        Set<String> storedSet = sharedPreferences.getStringSet(key, null);
        // work on a copy: the instance returned by getStringSet must not be modified
        Set<String> stringSet = storedSet == null ? null : new HashSet<>(storedSet);
        if (stringSet == null) {
            stringSet = new HashSet<>();
        }
        // A value already present causes no write and no callback.
        if (stringSet.contains(value)) {
            return;
        }
        if (stringSet.add(value)) {
            sharedPreferences.edit().remove(key).putStringSet(key, stringSet).apply();
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    public interface OnSetChangedCallback {
        void onComplete();
    }
}
