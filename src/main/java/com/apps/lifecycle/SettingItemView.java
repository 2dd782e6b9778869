/*
 * A settings row view. On each check change it runs the base handling first, then stores the new
 * state through AppPreferences.
 */
package com.apps.lifecycle;

import android.content.Context;

public class SettingItemView extends BaseSettingView {
    @Override
    public void onCheckedChanged(boolean isChecked) {
        super.onCheckedChanged(isChecked);
        AppPreferences.saveChecked(isChecked);
    }

    public SettingItemView(Context context, SubMenuBuilder subMenuBuilder, ItemListener itemListener) {
        super(context, subMenuBuilder, itemListener);
    }
}
