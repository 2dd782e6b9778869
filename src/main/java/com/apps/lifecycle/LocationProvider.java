/*
 * Delivers location fixes to registered callbacks and observers, owns the one GNSS locator, and
 * keeps the latest fix and a clock corrected by GPS time. addListener wraps each callback in a
 * ThrottledListener and starts the locator; removeListener stops it once no callbacks remain. Each
 * fix goes through notifyLocationChanged, which feeds every throttled callback and then calls
 * dispatchLocation. dispatchLocation drops stale fixes and updates lastLocation before notifying
 * the observers. onGpsFix keeps a running mean of GPS time minus elapsed realtime, and now() uses
 * it.
 */
package com.apps.lifecycle;

import android.database.Observable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.eldatec.aars.gnss.GnssLocationManager;
import com.eldatec.aars.gnss.AmapLocationAdapter;
import com.dranotix.android.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.PrecisionModel;

public abstract class LocationProvider extends Observable<LocationService.Listener> implements LocationService, ApiImplContextSetter {
    /**
     * SRID 4326 is WGS 84 longitude/latitude, matching the code returned by getCrs.
     */
    public static final GeometryFactory crs = new GeometryFactory(new PrecisionModel(), 4326);
    /**
     * Guarded by synchronizing on the holder itself.
     */
    public final Holder<Location> lastLocation = new Holder<Location>();
    /**
     * Maps the caller's callback to its throttling wrapper, so removing by the original callback
     * finds the wrapper.
     */
    public final HashMap<LocationService.LocationCallback, LocationService.LocationCallback> listenerMap = new HashMap<>();
    public AbstractLocationThread gpsLocator;
    public ResourceChecker notifier;
    /**
     * The now() value when the last signal-lost alert was raised; it limits alerts to one per
     * 120000 ms.
     */
    public long lastAlertTime = 0L;
    /**
     * Zero means no GPS sample has arrived yet, so now() falls back to wall-clock time.
     */
    public long timeOffset = 0L;
    public long sampleCount = 0L;
    public float accuracySum = 0.0F;
    public long timeoutSum = 0L;
    public ApiImplContext apiContext;

    /**
     * Returns the raw sum built up by accumulate, not an average.
     */
    public float getAccuracy() {
        return this.accuracySum;
    }

    public Point toPoint(Location location) {
        // JTS order is x = longitude, y = latitude, z = altitude.
        Coordinate coord = new Coordinate(location.getLongitude(), location.getLatitude(), location.getAltitude());
        return crs.createPoint(coord);
    }

    public String getCrs(String key) {
        return "EPSG:4326";
    }

    public void accumulate(float accuracy, long timeout) {
        this.accuracySum += accuracy;
        this.timeoutSum += timeout;
    }

    /**
     * An existing wrapper is reused, so new minTime and minDistance values are ignored for a
     * callback that is already registered. The map is non-empty after the put, so each call
     * reaches startLocating, which re-applies the configured accuracy.
     */
    public void addListener(long minTime, float minDistance, LocationService.LocationCallback listener) {
        if (listener != null) {
            synchronized(this.listenerMap) {
                LocationService.LocationCallback tracked = this.listenerMap.get(listener);
                if (tracked == null) {
                    tracked = new LocationProvider.ThrottledListener(listener, null, minTime, minDistance);
                }

                this.listenerMap.put(listener, tracked);
                if (this.listenerMap.size() > 0) {
                    this.startLocating();
                }
            }

        }
    }

    /**
     * The locator is stopped and released only when the last callback leaves. Errors from
     * stopLocating are ignored, so the field is still cleared.
     */
    public void removeListener(LocationService.LocationCallback listener) {
        if (listener != null) {
            synchronized(this.listenerMap) {
                this.listenerMap.remove(listener);
                if (this.listenerMap.isEmpty() && this.gpsLocator != null) {
                    try {
                        this.gpsLocator.stopLocating();
                    } catch (Throwable e) {
                    }

                    this.gpsLocator = null;
                }

            }
        }
    }

    /**
     * Returns null when the context or settings are missing, the value is empty, or it does not
     * parse as a long.
     */
    public static Long readTimeout(ApiImplContext ctx) {
        try {
            SettingsStore config = ctx.getApi(SettingsStore.class);
            String value = config.get("mobile.location.timeout");
            if (value != null && !value.isEmpty()) {
                return Long.valueOf(value);
            }
        } catch (Throwable e) {
        }

        return null;
    }

    /**
     * Same lookup as readTimeout for "mobile.location.accuracy", reading from this provider's own
     * context.
     */
    public Float getConfiguredAccuracy() {
        ApiImplContext ctx = this.apiContext;
        try {
            SettingsStore config = ctx.getApi(SettingsStore.class);
            String value = config.get("mobile.location.accuracy");
            if (value != null && !value.isEmpty()) {
                return Float.valueOf(value);
            }
        } catch (Throwable e) {
        }

        return null;
    }

    public void startLocating() {
        // Read at every listener's start, so the site's value, which arrives after the login,
        // reaches a locator made before it.
        Float threshold = this.getConfiguredAccuracy();
        if (threshold != null && this.gpsLocator instanceof QualifiedLocationSensor) {
            ((QualifiedLocationSensor) this.gpsLocator).setThreshold((float) threshold);
        }
        // A new adapter is built only when no locator exists. It needs this object to be a
        // GnssLocationManager; otherwise the cast throws and is swallowed. The timeout setting
        // becomes the adapter's interval. If starting returns false or anything throws, the
        // half-built locator is stopped and cleared, so the next addListener tries again.
        if (this.gpsLocator == null) {
            try {
                AmapLocationAdapter adapter = new AmapLocationAdapter((GnssLocationManager) this, this.apiContext.getContext());
                if (threshold != null) {
                    adapter.setThreshold((float) threshold);
                }

                Long timeout = readTimeout(this.apiContext);
                if (timeout != null) {
                    adapter.setInterval((long) timeout);
                }

                this.gpsLocator = adapter;
                if (adapter.startLocating()) {
                    return;
                }
            } catch (Throwable e) {
            }

            if (this.gpsLocator != null) {
                try {
                    this.gpsLocator.stopLocating();
                } catch (Throwable e) {
                }

                this.gpsLocator = null;
            }
        }

    }

    /**
     * The offset is GPS time minus elapsed realtime. For example, a fix at time T taken at elapsed
     * E gives T−E, and 5000 ms later this returns T+5000.
     */
    public long now() {
        return this.timeOffset != 0L ? SystemClock.elapsedRealtime() + this.timeOffset : System.currentTimeMillis();
    }

    public Location getLocation() {
        return this.getLastKnownLocation();
    }

    public GeometryFactory getSpatialReference() {
        return crs;
    }

    /**
     * Raises the alert at most once per 120000 ms of now(), fetching the notifier lazily on first
     * use. Observers get onSignalLost on every call, even inside that window.
     */
    public void checkSignalLost() {
        long time = this.now();
        if (time - this.lastAlertTime >= 120000L) {
            if (this.notifier == null && this.apiContext != null) {
                this.notifier = this.apiContext.getApi(ResourceChecker.class);
            }

            if (this.notifier != null) {
                String title = this.apiContext.getContext().getString(R.string.app_location_lost_signal_msg);
                this.notifier.check("location.max.speed", title);
            }

            this.lastAlertTime = this.now();
        }

        synchronized(this.mObservers) {
            Iterator<LocationService.Listener> iterator = new ArrayList<>(this.mObservers).iterator();

            while(iterator.hasNext()) {
                LocationService.Listener listener = iterator.next();
                listener.onSignalLost();
            }

        }
    }

    /**
     * A fix is dropped when the stored fix has accuracy and is at least as new. For example,
     * stored time 5000 drops an incoming 5000 but passes 5001. Only regular-mode fixes replace
     * lastLocation; other fixes still reach the observers.
     */
    public void dispatchLocation(Location location, boolean regularMode, boolean gpsMode) {
        synchronized(this.lastLocation) {
            Location last = this.lastLocation.get();
            if (last != null && last.hasAccuracy() && last.getTime() >= location.getTime()) {
                return;
            }

            if (regularMode) {
                this.lastLocation.set(location);
            }
        }

        // Called outside the lock, as the callbacks are: an observer taking its own lock must not wait on a
        // thread that holds that lock while it unregisters.
        List<LocationService.Listener> observers;
        synchronized(this.mObservers) {
            observers = new ArrayList<>(this.mObservers);
        }
            // An exception from one observer is swallowed so the remaining observers are still
            // called.
            Iterator<LocationService.Listener> iterator = observers.iterator();

            while(iterator.hasNext()) {
                LocationService.Listener listener = iterator.next();

                try {
                    listener.onLocation(location, regularMode, gpsMode);
                } catch (Throwable e) {
                }
            }

    }

    public void notifyLocationChanged(Location location, boolean regularMode, boolean gpsMode) {
        // The message string is built only when debug output is enabled.
        if (this.apiContext.isDebugEnabled()) {
            this.apiContext.debug("Locator notifyLocationChanged " + location + ", " + regularMode + ", " + gpsMode);
        }

        // Callbacks get every fix, throttled per callback. Only dispatchLocation drops stale
        // fixes. They are called outside the lock: a callback may add or remove listeners while
        // another thread holding its own lock waits in addListener.
        List<LocationService.LocationCallback> callbacks;
        synchronized(this.listenerMap) {
            callbacks = new ArrayList<>(this.listenerMap.values());
        }
        Iterator<LocationService.LocationCallback> iterator = callbacks.iterator();

        while(iterator.hasNext()) {
            LocationService.LocationCallback listener = iterator.next();

            try {
                listener.onLocation(location, regularMode, gpsMode);
            } catch (Throwable e) {
            }
        }

        // Observers run only after every callback has been handed the fix.
        this.dispatchLocation(location, regularMode, gpsMode);
    }

    /**
     * The offset is computed for every fix, but only accurate "gps" provider fixes update the
     * mean. The update is posted to apiContext rather than run on the calling thread.
     */
    public void onGpsFix(Location location) {
        long newOffset = location.getTime() - SystemClock.elapsedRealtime();
        if (location.hasAccuracy() && "gps".equals(location.getProvider())) {
            this.apiContext.post(() -> {
                this.updateAverage(newOffset);
            });
        }

    }

    // running mean of the offset between GPS time and elapsed realtime
    private void updateAverage(long offset) {
        // The first sample sets the offset directly. For example, 1000 sets 1000; a second sample
        // of 1200 gives 1000 + 200/2 = 1100. Integer division truncates the result.
        ++this.sampleCount;
        this.timeOffset = this.timeOffset != 0L ? this.timeOffset + (offset - this.timeOffset) / this.sampleCount : offset;
    }

    public Location getLastKnownLocation() {
        synchronized(this.lastLocation) {
            return this.lastLocation.get();
        }
    }

    public void setApiImplContext(ApiImplContext context) {
        this.apiContext = context;
    }

    /**
     * Drops fixes that are too close in time or distance to the last one passed on. When it has a
     * looper, it delivers the rest on the thread that created it.
     */
    public static class ThrottledListener implements LocationService.LocationCallback {
        public final long minInterval;
        public final float minDistance;
        public Location lastLocation = null;
        /**
         * Qualified fixes are measured against the last qualified fix; others are measured against
         * the last fix of any kind.
         */
        public Location lastQualifiedLocation = null;
        public final Handler handler;
        public LocationService.LocationCallback delegate;

        /**
         * Unpacks what onLocation packed under the same three bundle keys; messages other than
         * what == 1 are ignored.
         */
        private void handleLocationMessage(Message msg) {
            if (msg.what == 1) {
                Bundle obj = (Bundle)msg.obj;
                Location location = (Location)obj.getParcelable("location");
                boolean regularMode = obj.getBoolean("qualified");
                boolean gpsMode = obj.getBoolean("drifted");
                this.delegate.onLocation(location, regularMode, gpsMode);
            }

        }

        /**
         * A null looper means the caller's looper; addListener passes null, so delivery goes to
         * the thread that called addListener. On a thread without a looper the handler is null and
         * delivery is synchronous.
         */
        public ThrottledListener(LocationService.LocationCallback delegate, Looper looper, long minTime, float minDistance) {
            this.delegate = delegate;
            this.minInterval = minTime;
            this.minDistance = minDistance;

            Looper caller;
            Handler messageHandler;
            try {
                caller = looper;
                if (looper == null) {
                    caller = Looper.myLooper();
                }

                if (caller != null) {
                    messageHandler = new Handler(caller) {
                        @Override
                        public void handleMessage(Message msg) {
                            ThrottledListener.this.handleLocationMessage(msg);
                        }
                    };
                } else {
                    messageHandler = null;
                }
            } catch (Throwable e) {
                messageHandler = null;
            }

            this.handler = messageHandler;
        }

        public void onLocation(Location location, boolean regularMode, boolean gpsMode) {
            Location last = regularMode ? this.lastQualifiedLocation : this.lastLocation;
            if (last != null) {
                // getTime is in milliseconds. For example, with minInterval 1000 and the last fix
                // at 10000, a fix at 10800 is dropped and one at 11000 passes.
                if (this.minInterval > 0L && location.getTime() - last.getTime() < this.minInterval) {
                    return;
                }

                // distanceTo returns metres; a minDistance of 0 disables this check.
                if (this.minDistance > 0.0F && last.distanceTo(location) < this.minDistance) {
                    return;
                }
            }

            if (this.handler != null) {
                Message msg = Message.obtain();

                msg.what = 1;
                Bundle obj = new Bundle();
                obj.putParcelable("location", location);
                obj.putBoolean("qualified", regularMode);
                obj.putBoolean("drifted", gpsMode);
                msg.obj = obj;
                this.handler.sendMessage(msg);
            } else {
                this.delegate.onLocation(location, regularMode, gpsMode);
            }

            // Recorded after the fix is queued or delivered, so the next fix is compared with this
            // one.
            this.lastLocation = location;
            if (regularMode) {
                this.lastQualifiedLocation = location;
            }

        }
    }
}
