/*
 * Sets out the location service: current and last fixes, throttled callback registration, a
 * corrected clock, and the spatial reference used to turn fixes into points. Listener observers,
 * held through ObserverRegistry, receive fixes and signal-lost events. LocationCallback is the
 * per-registration callback that takes a minimum time and distance.
 */
package com.apps.lifecycle;

import android.location.Location;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

public interface LocationService extends ObserverRegistry<LocationService.Listener> {
    float getAccuracy();

    void accumulate(float accuracy, long usingTime);

    Location getLocation();

    Location getLastKnownLocation();

    Measurer getMeasurer();

    void addListener(long minTime, float minDistance, LocationService.LocationCallback listener);

    void removeListener(LocationService.LocationCallback listener);

    long now();

    GeometryFactory getSpatialReference();

    Point toPoint(Location location);

    String getCrs(String userId);

    Float getConfiguredAccuracy();

    interface Listener {
        @Deprecated
        void onLocationLegacy(Location location, boolean qualified);

        /**
         * The default hands the fix to onLocationLegacy through the adapter, so an implementation
         * of only the legacy method still gets fixes, without the drifted flag.
         */
        default void onLocation(Location location, boolean qualified, boolean drifted) {
            LegacyListenerAdapter.notifyLegacy(this, location, qualified, drifted);
        }

        void onSignalLost();


    }

    interface LocationCallback {
        void onLocation(Location location, boolean qualified, boolean drifted);


    }
}
