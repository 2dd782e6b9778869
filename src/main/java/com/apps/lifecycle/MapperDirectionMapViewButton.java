/*
 * Map button that acts as a compass: when shown, it attaches a DirectionListener so its view turns
 * against the camera bearing, and a click resets the camera through the map's CameraUpdater.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.view.View;

import com.dranotix.android.patrol.R;

@ApiProvider(api = InfoWindow.class, name = "MapViewButtonMapperDirection")
public class MapperDirectionMapViewButton extends ViewEventAdapter {
    @Override
    public String getLabel() {
        return getString(R.string.mbn_mapper_direction_label);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.drawable.mbn_mapper_direction);
    }

    @Override
    public String getToolTip() {
        return getString(R.string.mbn_mapper_direction_tip);
    }

    @Override
    public void onViewShow(MapContainer mapContainer, View view) {
        // Runs the base handling first, then ties this button's own view to camera moves, so the
        // icon turns as the map rotates.
        super.onViewShow(mapContainer, view);
        mapContainer.getMap().addCameraListener(new DirectionListener(view));
    }

    @Override
    public String getName() {
        return "MapViewButtonMapperDirection";
    }

    @Override
    public void onViewClick(MapContainer mapContainer, View view) {
        CameraUpdater cameraUpdater = mapContainer.getMap().getCameraUpdater();

        // Bearing 0 turns the map north-up; setZoom(0) lays it flat (tilt 0) on the same click.
        cameraUpdater.setBearing(0);
        cameraUpdater.setZoom(0);
    }
}
