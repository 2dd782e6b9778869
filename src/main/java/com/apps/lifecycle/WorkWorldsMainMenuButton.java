/*
 * A main-menu item that opens the work-worlds screen and swaps its icon according to the
 * has_more_work_friends_data preference flag. While the view is shown, a preference listener
 * watches that flag and notifies observers so the icon can be fetched again through getBitmap.
 * onViewHide removes the listener, and onViewShow or getBitmap installs it again.
 */
package com.apps.lifecycle;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.eldatec.aars.worker.SpUtils;
import com.dranotix.android.worker.R;
import com.dranotix.android.worker.WorkWorldsFragment;

@MenuButtonInfo(name = "WorkWorldsMainMenuButton", api = ViewItem.class)
public class WorkWorldsMainMenuButton extends AbstractClickableItem {
    public SharedPreferences prefs;
    public SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    @Override
    public void onViewClick(Fragment fragment, View v) {
        // Clears the flag that getBitmap reads, so the next icon fetched is the plain one.
        SpUtils.putBoolean("has_more_work_friends_data", false);
        AbstractApiFragment.loadFragment(fragment, new WorkWorldsFragment(), true);
    }

    private void registerPrefsListener() {
        // A non-null prefs marks the listener as registered, so repeated calls from getBitmap and
        // onViewShow register it only once. The listener is kept in a field because
        // SharedPreferences does not hold a strong reference to it.
        if (prefs == null) {
            prefs = SpUtils.getPreferences(mApiImplContext.getContext());
            prefsListener = (sharedPreferences, key) -> onPreferenceChanged(sharedPreferences, key);
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        }
    }

    // Notifies observers so the menu icon is redrawn when the flag changes
    private void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("has_more_work_friends_data")) {
            setChanged();
            notifyObservers();
        }
    }

    @Override
    public Bitmap getBitmap() {
        registerPrefsListener();
        int image = R.drawable.work_worlds_menu;
        // The flag picks the icon: true gives the work_worlds_menu_more drawable, while false or
        // absent gives the plain work_worlds_menu one.
        if (SpUtils.getBoolean("has_more_work_friends_data", false)) {
            image = R.drawable.work_worlds_menu_more;
            if (mApiImplContext.isDebugEnabled()) {
                mApiImplContext.debug("WorkWorldsMainMenuButton onGetBitmap work_worlds_menu_more !");
            }
        } else {
            if (mApiImplContext.isDebugEnabled()) {
                mApiImplContext.debug("WorkWorldsMainMenuButton onGetBitmap work_worlds_menu !");
            }
        }
        return decodeResource(image);
    }

    @Override
    public String getLabel() {
        return getString(R.string.work_worlds_menu);
    }

    @Override
    public String getName() {
        return "WorkWorldsMainMenuButton";
    }

    @Override
    public String getToolTip() {
        return getString(R.string.work_worlds_menu_tip);
    }

    @Override
    public boolean isAuthorized() {
        return isAuthorized("workWorlds", AuthChecker.HttpMethod.GET);
    }

    @Override
    public void onViewHide(Fragment fragment, View v) {
        super.onViewHide(fragment, v);
        // Nulling prefs lets the next onViewShow register a fresh listener.
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
            prefs = null;
        }
    }

    @Override
    public void onViewShow(Fragment fragment, View v) {
        super.onViewShow(fragment, v);
        registerPrefsListener();
    }
}
