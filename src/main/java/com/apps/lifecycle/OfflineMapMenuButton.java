/*
 * Main menu button that opens the offline map screen. It uses one string for both label and
 * tooltip, plus an icon. A click runs the inherited click handling and then loads a new
 * OfflineMapFragment onto the fragment it was given. isAuthorized returns true without consulting
 * the inherited check.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.amap.OfflineMapFragment;
import com.dranotix.android.amap.R;

@ApiImplementation(api=MainMenuButton.class, name="a.OffLineMenuMapButton")
public class OfflineMapMenuButton
extends AbstractClickableItem {
    @Override
    public String getName() {
        return "a.OffLineMenuMapButton";
    }

    @Override
    public String getToolTip() {
        return this.getString(R.string.offline);
    }

    @Override
    public String getLabel() {
        return this.getString(R.string.offline);
    }

    @Override
    public Bitmap getBitmap() {
        return this.decodeResource(R.drawable.off_line_map);
    }

    /**
     * These overrides only delegate to the superclass, but being synchronized they serialize show
     * and hide calls on this button's monitor.
     */
    @Override
    public synchronized void onViewShow(Fragment fragment, View view) {
        super.onViewShow(fragment, view);
    }

    @Override
    public synchronized void onViewHide(Fragment fragment, View view) {
        super.onViewHide(fragment, view);
    }

    @Override
    public void onViewClick(Fragment fragment, View view) {
        super.onViewClick(fragment, view);
        AbstractApiFragment.loadFragment(fragment, new OfflineMapFragment(), true);
    }

    @Override
    public boolean isAuthorized() {
        return true;
    }
}
