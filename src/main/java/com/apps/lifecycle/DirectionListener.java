/*
 * Camera listener that turns a view against the map bearing, so a bearing of 90 degrees rotates
 * the view to -90; idle events are ignored.
 */
package com.apps.lifecycle;

import android.view.View;

public class DirectionListener implements CameraListener {

    public final View view;

    public DirectionListener(View view) {
        this.view = view;
    }

    @Override
    public void onCameraMove(CameraPosition2 position) {
        double bearing = position.getBearing();

        view.animate().rotation(-(float)bearing);
    }

    @Override
    public void onCameraIdle(CameraPosition2 position) {

    }
}
