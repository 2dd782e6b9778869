/*
 * Main-menu button that opens the layer manager, registered through ApiImpl under the same name
 * getName returns. A click loads a new LayerManagerFragment into the map container's fragment with
 * the flag true, and the bitmap, label and tooltip come from resources. It counts as authorized
 * only when the base check allows GET on webgisMapperLayers.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.view.View;

import com.dranotix.android.gis.R;
import com.dranotix.android.gis.layermanager.LayerManagerFragment;

@ApiImpl(api = InfoWindow.class,name = "LayerManagerMainMenuButton")
public class LayerManagerMenuButton extends ViewEventAdapter {
    @Override
    public void onViewClick(MapContainer mapContainer, View view) {
        AbstractApiFragment.loadFragment(mapContainer.getFragment(), LayerManagerFragment.newInstance(), true);
    }

    @Override
    public Bitmap getBitmap() {
        return this.decodeResource(R.drawable.mbn_layer_manager);
    }

    @Override
    public String getLabel() {
        return this.getString(R.string.MainMenuButtonLayerManagerLabel);
    }

    @Override
    public String getName() {
        return "LayerManagerMainMenuButton";
    }

    @Override
    public String getToolTip() {
        return this.getString(R.string.MainMenuButtonLayerManagerToolTip);
    }

    @Override
    public boolean isAuthorized() {
        return super.isAuthorized("webgisMapperLayers", AuthChecker.HttpMethod.GET);
    }
}
