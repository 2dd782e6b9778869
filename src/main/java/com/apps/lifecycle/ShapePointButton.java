/*
 * Map view button for adding shape points. It is authorized only when the inherited check grants
 * POST on shapePoints. Each collection mode it creates is a new ShapePointFeature bound to the
 * current tab's map delegate, and parameters are hidden for this mode.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;

import com.eldatec.aars.gis.ShapePointFeature;
import com.dranotix.android.gis.R;

@ApiImplementation(api=MapViewButton.class, name="ShapePointMapViewButton")
public class ShapePointButton
extends MapCollectionController {
    @Override
    public String getName() {
        return "ShapePointMapViewButton";
    }

    @Override
    public String getToolTip() {
        return this.getString(R.string.MainMenuButtonAddPointToolTip);
    }

    @Override
    public String getLabel() {
        return this.getString(R.string.MainMenuButtonAddPointLabel);
    }

    @Override
    public Bitmap getBitmap() {
        return this.decodeResource(R.drawable.mbn_shape_point);
    }

    @Override
    public boolean shouldHideParams() {
        return true;
    }

    @Override
    public boolean isAuthorized() {
        return this.isAuthorized("shapePoints", AuthChecker.HttpMethod.POST);
    }

    @Override
    public CollectionMode createCollectionMode() {
        // Reads currentTab when called, so the tab must be non-null before a mode is created.
        return new ShapePointFeature(this.mApiImplContext, this.currentTab.getDelegate());
    }
}
