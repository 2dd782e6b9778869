/*
 * Adapts AMap camera callbacks to a CameraListener: each continuous change goes to onCameraMove
 * and the end of a change to onCameraIdle, both wrapped in a CameraState tagged "GCJ02:1".
 */
package com.eldatec.aars.amap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.apps.lifecycle.CameraListener;

public class CameraChangeForwarder implements AMap.OnCameraChangeListener {
    public final CameraListener listener;

    public CameraChangeForwarder(CameraListener cameraListener) {
        listener = cameraListener;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        listener.onCameraMove(new CameraState(cameraPosition, "GCJ02:1"));
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        listener.onCameraIdle(new CameraState(cameraPosition, "GCJ02:1"));
    }
}
