/*
 * Connects the AMap-based provider to the GnssLocationManager given at construction: a detailed
 * fix is handled by the superclass first and then sent to the manager's notifyLocationChanged,
 * while a plain location change reaches the manager's updateLocation before the superclass handles
 * it.
 */
package com.eldatec.aars.gnss;

import android.content.Context;
import android.location.Location;

public class AmapLocationAdapter extends AmapLocationProvider {
    public final GnssLocationManager owner;

    public AmapLocationAdapter(GnssLocationManager gnssLocationManager, Context context) {
        super(context);
        this.owner = gnssLocationManager;
    }

    @Override
    public void onLocationUpdate(Location location, boolean trusted, boolean qualified) {
        super.onLocationUpdate(location, trusted, qualified);
        GnssLocationManager.dispatchLocationDetailed(this.owner, location, trusted, qualified);
    }

    @Override
    public void onLocationChanged(Location location) {
        GnssLocationManager.dispatchLocationUpdate(this.owner, location);
        super.onLocationChanged(location);
    }
}
