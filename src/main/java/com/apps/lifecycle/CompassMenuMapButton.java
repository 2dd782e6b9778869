/*
 * Menu item that opens the satellite locator screen in its compass view. On click it saves pan
 * position 1 for the activity through GpsPanView and then loads LocatorSatelliteFragment;
 * LocatorSatelliteMenuMapButton saves 0 instead. Its icon comes from the compass.png asset, and it
 * is authorized by POST access to androidLocatorSatelliteCompass.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.gnss.LocatorSatelliteFragment;
import com.dranotix.android.gnss.R;
import com.dranotix.view.GpsPanView;

@ApiImpl(api = ViewItem.class, name = "e.LocatorSatelliteCompassMenuMapButton")
public class CompassMenuMapButton extends AbstractClickableItem {
    @Override
    public void onViewClick(Fragment fragment, View view) {
        GpsPanView.savePanPosition(fragment.getActivity(), 1);
        AbstractApiFragment.loadFragment(fragment, new LocatorSatelliteFragment(), true);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeAsset("compass.png");
    }

    @Override
    public String getLabel() {
        return getString(R.string.MainMenuButtonCompassLabel);
    }

    @Override
    public String getName() {
        return "e.LocatorSatelliteCompassMenuMapButton";
    }

    @Override
    public String getToolTip() {
        return getString(R.string.MainMenuButtonCompassToolTip);
    }

    @Override
    public boolean isAuthorized() {
        return this.isAuthorized("androidLocatorSatelliteCompass", AuthChecker.HttpMethod.POST);
    }
}
