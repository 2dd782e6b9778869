/*
 * Menu item that opens the satellite locator screen. On click it saves pan position 0 for the
 * activity through GpsPanView, where the compass item saves 1, and then loads
 * LocatorSatelliteFragment. Its icon is the gpsview.png asset, its texts come from string
 * resources, and it is authorized by POST access to androidLocatorSatellite.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.gnss.LocatorSatelliteFragment;
import com.dranotix.android.gnss.R;
import com.dranotix.view.GpsPanView;

@ApiImpl(api = ViewItem.class, name = "LocatorSatelliteMenuMapButton")
public class LocatorSatelliteMenuMapButton extends AbstractClickableItem {
    @Override
    public void onViewClick(Fragment fragment, View view) {
        GpsPanView.savePanPosition(fragment.getActivity(), 0);
        AbstractApiFragment.loadFragment(fragment, new LocatorSatelliteFragment(), true);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeAsset("gpsview.png");
    }

    @Override
    public String getLabel() {
        return getString(R.string.MainMenuButtonSateliteLabel);
    }

    @Override
    public String getName() {
        return "LocatorSatelliteMenuMapButton";
    }

    @Override
    public String getToolTip() {
        return getString(R.string.MainMenuButtonSateliteToolTip);
    }

    @Override
    public boolean isAuthorized() {
        return this.isAuthorized("androidLocatorSatellite", AuthChecker.HttpMethod.POST);
    }
}
