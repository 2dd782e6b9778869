/*
 * Map-view button that starts polyline drawing, registered through ApiImpl under the same name
 * getName returns. Each call to createCollectionMode builds a new ShapePolylineTool from the
 * implementation context and the current tab's delegate, and shouldHideParams keeps parameters
 * shown. It is authorized only when the base check allows POST on shapePolylines.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;

import com.eldatec.aars.gis.ShapePolylineTool;
import com.dranotix.android.gis.R;

@ApiImpl(api = InfoWindow.class,name = "ShapePolyLineMapViewButton")
public class ShapePolylineMenuButton extends MapCollectionController {
    @Override
    public CollectionMode createCollectionMode() {
        return new ShapePolylineTool(mApiImplContext,currentTab.getDelegate());
    }

    @Override
    public boolean shouldHideParams() {
        return false;
    }

    @Override
    public Bitmap getBitmap() {
        return this.decodeResource(R.drawable.mbn_shape_polyline);
    }

    @Override
    public String getLabel() {
        return this.getString(R.string.MainMenuButtonAddPolylineLabel);
    }

    @Override
    public String getName() {
        return "ShapePolyLineMapViewButton";
    }

    @Override
    public String getToolTip() {
        return this.getString(R.string.MainMenuButtonAddPolylineToolTip);
    }

    @Override
    public boolean isAuthorized() {
        return super.isAuthorized("shapePolylines", AuthChecker.HttpMethod.POST);
    }
}
