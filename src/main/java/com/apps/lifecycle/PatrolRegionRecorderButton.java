/*
 * Map button that toggles the patrol region recorder on and off through PatrolRegionRecorder, with
 * its icon showing the current state; it needs no permission.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.view.View;

import com.rallatra.patrol.PatrolRegionRecorder;
import com.dranotix.android.patrol.R;

@ButtonInfo(name = "PatrolRegionRecorderMapViewButton", api = InfoWindow.class)
public class PatrolRegionRecorderButton extends ViewEventAdapter {

    @Override
    public String getName() {
        return "PatrolRegionRecorderMapViewButton";
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(PatrolRegionRecorder.isEnabled(mApiImplContext) ? R.drawable.patrol_check_point_open : R.drawable.patrol_check_point_close);
    }

    @Override
    public String getLabel() {
        return getString(R.string.map_button_patrol_Region_Record);
    }

    @Override
    public String getToolTip() {
        return getString(R.string.map_button_patrol_Region_Record_tips);
    }

    @Override
    public boolean isAuthorized() {
        return true;
    }

    @Override
    public void onViewClick(MapContainer holder, View view) {
        // Writes the inverse of the current flag, then marks this item changed and notifies its
        // observers; after that, getBitmap returns the other drawable.
        PatrolRegionRecorder.setEnabled(mApiImplContext, !PatrolRegionRecorder.isEnabled(mApiImplContext));
        setChanged();
        notifyObservers();
    }
}
