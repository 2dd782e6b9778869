/*
 * Map view button for adding shape polygons. It is authorized only when the inherited check grants
 * POST on shapePolygons. Each collection mode it creates is a new ShapePolygonTool bound to the
 * current tab's map delegate, and parameters stay visible for this mode.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;

import com.eldatec.aars.gis.ShapePolygonTool;
import com.dranotix.android.gis.R;

@ApiImplementation(api=MapViewButton.class, name="ShapePolygonMapViewButton")
public class ShapePolygonButton
extends MapCollectionController {
    @Override
    public String getName() {
        return "ShapePolygonMapViewButton";
    }

    @Override
    public String getToolTip() {
        return this.getString(R.string.MainMenuButtonAddPolygonToolTip);
    }

    @Override
    public String getLabel() {
        return this.getString(R.string.MainMenuButtonAddPolygonLabel);
    }

    @Override
    public Bitmap getBitmap() {
        return this.decodeResource(R.drawable.mbn_shape_polygon);
    }

    @Override
    public boolean shouldHideParams() {
        return false;
    }

    @Override
    public boolean isAuthorized() {
        return this.isAuthorized("shapePolygons", AuthChecker.HttpMethod.POST);
    }

    @Override
    public CollectionMode createCollectionMode() {
        // Reads currentTab when called, so the tab must be non-null before a mode is created.
        return new ShapePolygonTool(this.mApiImplContext, this.currentTab.getDelegate());
    }
}
