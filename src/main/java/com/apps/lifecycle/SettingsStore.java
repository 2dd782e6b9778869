/*
 * Settings store with String and Uri keys, where the Uri getter takes a default and both setters
 * return a boolean. Registered listeners receive a list of change strings.
 */
package com.apps.lifecycle;

import android.net.Uri;

import java.util.List;

public interface SettingsStore {
    String get(String key);
    String get(Uri key, String defaultValue);
    boolean set(Uri key, String value, String errorOptions);
    boolean set(String key, String value);
    void addListener(SettingsListener listener);
    void removeListener(SettingsListener listener);
    interface SettingsListener{
        void onChanged(List<String> changes);
    }

}
