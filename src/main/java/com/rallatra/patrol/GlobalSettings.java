/*
 * Keeps one string, the alert name, under key "alert" in the private preferences file GLOBAL_SET.
 * The editor is created once, each setAlert commits synchronously, and getAlert returns null when
 * no alert is stored.
 */
package com.rallatra.patrol;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalSettings {

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public String prefsName = "GLOBAL_SET";

    public GlobalSettings(Context context) {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public String getAlert() {
        return preferences.getString("alert", null);
    }

    public void setAlert(String name) {
        editor.putString("alert", name);
        editor.commit();
    }
}
