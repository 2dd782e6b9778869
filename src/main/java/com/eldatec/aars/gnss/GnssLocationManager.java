/*
 * Tracks GPS state for the app's LocationService and reports it to GnssStatusCallback listeners
 * held by weak reference. start registers a GpsStatus listener on the system LocationManager, and
 * that listener relays start, stop, first-fix and satellite-count events. updateLocation is
 * reached from the location adapter through dispatchLocationUpdate; it records whether the latest
 * fix came from the GPS provider and notifies listeners of a fix, a fallback or a stop.
 * setApiImplContext must run before start, because start and several listener paths read
 * apiContext.
 */
package com.eldatec.aars.gnss;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.LocationProvider;
import com.apps.lifecycle.Measurer;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.PermissionChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@MenuButtonInfo(api = LocationService.class)
public class GnssLocationManager extends LocationProvider {
    /**
     * Set only between start and stop; stop nulls it under this object's monitor, which the
     * satellite-status branch also takes.
     */
    public LocationManager locationManager;
    /**
     * Null until the first addListener. Weak references let callbacks be collected without
     * removeListener, and cleared entries are pruned in addListener and removeListener.
     */
    public List<WeakReference<GnssStatusCallback>> listeners;
    /**
     * True only while the latest location passed to updateLocation came from the "gps" provider.
     */
    public boolean gpsAvailable = false;
    public GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override // android.location.GpsStatus.Listener
        public void onGpsStatusChanged(int event) {
            List list = GnssLocationManager.this.listeners;
            // With no listeners registered, every event is dropped, including satellite status, so
            // no GpsStatus is read.
            if (list == null || list.size() == 0) {
                return;
            }
            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED:
                    for (WeakReference reference : GnssLocationManager.this.listeners) {
                        if (reference.get() != null) {
                            ((GnssStatusCallback) reference.get()).onStart();
                        }
                    }
                    return;
                case GpsStatus.GPS_EVENT_STOPPED:
                    for (WeakReference reference : GnssLocationManager.this.listeners) {
                        if (reference.get() != null) {
                            ((GnssStatusCallback) reference.get()).onStop();
                        }
                    }
                    return;
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    for (WeakReference reference : GnssLocationManager.this.listeners) {
                        if (reference.get() != null) {
                            ((GnssStatusCallback) reference.get()).onFirstFix();
                        }
                    }
                    return;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    if (PermissionChecker.checkPermission(GnssLocationManager.this.apiContext.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    GpsStatus gpsStatus = null;
                    // Read under the same lock as stop, so a concurrent stop cannot null
                    // locationManager between the check and getGpsStatus.
                    synchronized (GnssLocationManager.this) {
                        if (GnssLocationManager.this.locationManager != null) {
                            gpsStatus = GnssLocationManager.this.locationManager.getGpsStatus(null);
                        }
                    }
                    if (gpsStatus != null) {
                        int maxSatellites = gpsStatus.getMaxSatellites();
                        Iterator<GpsSatellite> it = gpsStatus.getSatellites().iterator();
                        // Example: ten satellites reported, six of them usedInFix, gives
                        // onSatelliteStatus(6, 10); the loop also stops once the count passes
                        // getMaxSatellites.
                        int satellitesInView = 0;
                        int satellitesUsed = 0;
                        while (it.hasNext() && satellitesInView <= maxSatellites) {
                            GpsSatellite satellite = it.next();
                            satellitesInView++;
                            if (satellite.usedInFix()) {
                                satellitesUsed++;
                            }
                        }
                        for (WeakReference reference : GnssLocationManager.this.listeners) {
                            if (reference.get() != null) {
                                ((GnssStatusCallback) reference.get()).onSatelliteStatus(satellitesUsed, satellitesInView);
                            }
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Static entry points let other classes in the package reach the manager's methods;
     * AmapLocationAdapter uses dispatchLocationUpdate and dispatchLocationDetailed.
     */
    public static void dispatchSignalCheck(GnssLocationManager gnssLocationManager) {
        gnssLocationManager.checkSignalLost();
    }

    public static void dispatchLocationUpdate(GnssLocationManager gnssLocationManager, Location location) {
        gnssLocationManager.updateLocation(location);
    }

    public static void dispatchLocationDetailed(GnssLocationManager gnssLocationManager, Location location, boolean trusted, boolean qualified) {
        gnssLocationManager.notifyLocationChanged(location, trusted, qualified);
    }

    public static List getListeners(GnssLocationManager gnssLocationManager) {
        return gnssLocationManager.listeners;
    }

    public static ApiImplContext getApiContext(GnssLocationManager gnssLocationManager) {
        return gnssLocationManager.apiContext;
    }

    public static LocationManager getLocationManager(GnssLocationManager gnssLocationManager) {
        return gnssLocationManager.locationManager;
    }

    /**
     * Queries a fresh system LocationManager, so it works even when start has not run.
     */
    private boolean isGpsEnabled(Context context) {
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Sends one of three messages to every live listener: onFirstFix after a GPS fix;
     * onLocationFallback when the GPS provider is enabled but the last location was missing or
     * came from another provider; onStop when the GPS provider is disabled.
     */
    private void notifyListeners() {
        if (this.listeners == null) return; // no status callback added yet
        if (this.gpsAvailable) {
            for (WeakReference<GnssStatusCallback> reference : this.listeners) {
                if (reference.get() != null) {
                    reference.get().onFirstFix();
                }
            }
        } else if (isGpsEnabled(this.apiContext.getContext())) {
            for (WeakReference<GnssStatusCallback> reference : this.listeners) {
                if (reference.get() != null) {
                    reference.get().onLocationFallback();
                }
            }
        } else {
            for (WeakReference<GnssStatusCallback> reference : this.listeners) {
                if (reference.get() != null) {
                    reference.get().onStop();
                }
            }
        }
    }

    @Override
    public void setApiImplContext(ApiImplContext apiImplContext) {
        this.apiContext = apiImplContext;
    }

    /**
     * A null last-known location counts as no GPS fix, so listeners get onLocationFallback or
     * onStop.
     */
    public void refreshLocation() {
        updateLocation(getLastKnownLocation());
    }

    public void addListener(GnssStatusCallback callback) {
        // The first call creates the list and adds without scanning. Later calls drop cleared
        // references and return early when the same callback object is already present, so adding
        // one callback twice keeps a single entry.
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        } else {
            Iterator<WeakReference<GnssStatusCallback>> it = this.listeners.iterator();
            while (true) {
                if (it.hasNext()) {
                    WeakReference<GnssStatusCallback> reference = it.next();
                    if (reference.get() == null) {
                        it.remove();
                    } else if (reference.get() == callback) {
                        return;
                    }
                } else {
                    break;
                }
            }
        }
        this.listeners.add(new WeakReference<>(callback));
    }

    public void removeListener(GnssStatusCallback callback) {
        List<WeakReference<GnssStatusCallback>> list = this.listeners;
        if (list == null) {
            return;
        }
        Iterator<WeakReference<GnssStatusCallback>> it = list.iterator();
        while (it.hasNext()) {
            WeakReference<GnssStatusCallback> reference = it.next();
            // Matches by identity and also removes cleared references; for a callback that was
            // never added, the list changes only by that pruning.
            if (reference.get() == null || reference.get() == callback) {
                it.remove();
            }
        }
    }

    public void start() {
        // Calling stop first keeps the status listener from being registered twice on repeated
        // start calls; without the fine location permission, start ends with no manager.
        stop();
        if (PermissionChecker.checkPermission(this.apiContext.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.locationManager = (LocationManager) this.apiContext.getContext().getSystemService(Context.LOCATION_SERVICE);
        this.locationManager.addGpsStatusListener(this.gpsStatusListener);
    }

    public synchronized void stop() {
        if (this.locationManager == null) {
            return;
        }
        this.locationManager.removeGpsStatusListener(this.gpsStatusListener);
        this.locationManager = null;
    }

    @Override
    public Measurer getMeasurer() {
        // A new calculator per call, so separate measurements never share point state.
        return new AreaLengthCalculator();
    }

    public void updateLocation(Location location) {
        // Example: a Location from provider "network" sets gpsAvailable false, and if the GPS
        // provider is enabled, listeners get onLocationFallback.
        this.gpsAvailable = location == null ? false : location.getProvider().equals("gps");
        notifyListeners();
    }
}
