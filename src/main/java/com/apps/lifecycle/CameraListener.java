/*
 * Camera move and idle callbacks, each given a CameraPosition2.
 */
package com.apps.lifecycle;

public interface CameraListener {
    void onCameraMove(CameraPosition2 position);
    void onCameraIdle(CameraPosition2 position);
}
