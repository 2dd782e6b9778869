/*
 * Host of a map view. It adds and removes location and camera listeners, can be enabled or
 * disabled, and exposes its fragment, MapApi, delegate MapController class setting and container
 * id.
 */
package com.apps.lifecycle;

import android.support.v4.app.Fragment;

public interface MapContainer {

    void addLocationListener(GeoPointListener listener);

    void removeLocationListener(GeoPointListener listener);

    void addCameraListener(CameraListener listener);

    void removeCameraListener(CameraListener listener);

    void setEnabled(boolean enabled);

    Fragment getFragment();

    MapApi getMap();

    MapController getDelegate();

    int getContainerId();
    void setDelegateClass(Class<? extends MapController> clazz);
}
