/*
 * Forwards the three-argument location call to the deprecated two-argument one and drops the
 * drifted flag.
 */
package com.apps.lifecycle;

import android.location.Location;

public final class LegacyListenerAdapter {
    public static void notifyLegacy(LocationService.Listener listener, Location location, boolean qualified, boolean drifted) {
        listener.onLocationLegacy(location, qualified);
    }
}
