/*
 * Receives GPS state changes; onSatelliteStatus takes satellites used before satellites in view.
 */
package com.eldatec.aars.gnss;

public interface GnssStatusCallback {
    void onFirstFix();

    void onLocationFallback();

    void onSatelliteStatus(int satellitesUsed, int satellitesInView);

    void onStart();

    void onStop();
}
