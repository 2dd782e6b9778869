/*
 * Menu item that opens SpatialReferenceSetupFragment on click, without calling the base click
 * handler or saving a pan position as the locator items do. It shows the coordinate_setup image,
 * with label and tooltip taken from string resources. It is registered under the same name getName
 * returns and is authorized by POST access to androidSpatialReferenceSetup.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.gnss.R;
import com.dranotix.android.gnss.SpatialReferenceSetupFragment;

@ApiImpl(api = ViewItem.class, name = "SpatialReferenceSetupMenuMapButton")
public class SpatialReferenceSetupMenuMapButton extends AbstractClickableItem {
    @Override
    public void onViewClick(Fragment fragment, View view) {
        AbstractApiFragment.loadFragment(fragment, new SpatialReferenceSetupFragment(), true);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.mipmap.coordinate_setup);
    }

    @Override
    public String getLabel() {
        return getString(R.string.MainMenuButtonSpatialReferenceLabel);
    }

    @Override
    public String getName() {
        return "SpatialReferenceSetupMenuMapButton";
    }

    @Override
    public String getToolTip() {
        return getString(R.string.MainMenuButtonSpatialReferenceToolTip);
    }

    @Override
    public boolean isAuthorized() {
        return this.isAuthorized("androidSpatialReferenceSetup", AuthChecker.HttpMethod.POST);
    }
}
