/*
 * Turns raw NMEA sentences from the platform LocationManager into per-system satellite tables and
 * fans status events and sentences out to registered listeners. dispatchNmea routes GSA and GSV
 * sentences by talker prefix to parseGsa and parseGsv, which update that system's SatelliteSet in
 * satelliteSets, and then forwards the raw text. Listeners added through addGpsStatusListener are
 * wrapped in forwarders that repost events through a Handler. The first listener registers the
 * platform status and NMEA listeners, and removing the last one unregisters them. Readers take a
 * snapshot with fillSatellites.
 */
package com.eldatec.aars.gnss;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.apps.lifecycle.PermissionChecker;

import java.util.HashMap;
import java.util.Map;

public class GnssStatusManager {
    /**
     * A single instance is created lazily by getInstance and keeps whichever Context was passed
     * first.
     */
    public static GnssStatusManager instance = null;
    public final Context context;
    public final LocationManager locationManager;
    public final HashMap<GpsStatus.NmeaListener, NmeaForwarder> nmeaListeners = new HashMap<>();
    public final HashMap<GpsStatus.Listener, GpsStatusForwarder> statusListeners = new HashMap<>();
    /**
     * Indexed by system id: 1 for $GP, 2 for $GN, 3 for $GL and 4 for $BD sentences, as assigned
     * in dispatchNmea.
     */
    public SparseArray<SatelliteSet> satelliteSets = new SparseArray<>();
    /**
     * Typed as Object because it holds either an OnNmeaMessageListener or a
     * GpsStatus.NmeaListener, depending on the platform level. unregisterNmeaListener must receive
     * the same instance that was registered.
     */
    public Object nmeaListener;
    /**
     * Registered with the platform so its status events reach every wrapped listener, alongside
     * the events raised by parseGsv.
     */
    public GpsStatus.Listener gpsStatusListener = this::notifyGpsStatusChanged;

    public GnssStatusManager(LocationManager locationManager, Context context) {
        this.locationManager = locationManager;
        this.context = context;
    }

    /**
     * Returns null when the location service is unavailable. Because instance then stays null, the
     * next call tries again.
     */
    public static GnssStatusManager getInstance(Context context) {
        if (instance == null) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) instance = new GnssStatusManager(locationManager, context);
        }
        return instance;
    }

    /**
     * Rebuilds the used-in-fix flags for one system. Every satellite is cleared first, so one
     * dropped from the fix loses its flag, and then each PRN in fields 3 to 14 is marked. A PRN
     * indexes the array as PRN - 1, so PRN 7 sets satelliteArray[6].
     */
    private void parseGsa(int system, String[] fields) {
        SatelliteSet satelliteSet = satelliteSets.get(system);
        if (satelliteSet == null) {
            satelliteSet = new SatelliteSet();
            satelliteSets.put(system, satelliteSet);
        }
        SatelliteInfo[] satellites = satelliteSet.satelliteArray;
        for (SatelliteInfo satellite : satellites) {
            satellite.usedInFix = false;
        }

        // fields 3..14 hold the PRNs of the satellites used in the fix
        for (int i = 3; i < 15 && i < fields.length; ++i) {
            // An empty field is an unused PRN slot and marks nothing.
            if (fields[i].length() > 0) {
                satellites[Integer.parseInt(fields[i]) - 1].usedInFix = true;
            }
        }
    }

    /**
     * Applies one GSV sentence. fields[1] is the message count, fields[2] is this message's
     * number, and blocks of four satellite fields start at index 4. The first message of a
     * sequence clears inView for the whole system, so satellites missing from the new sequence
     * drop out of getVisibleSatellites.
     */
    private void parseGsv(int system, String[] fields) {
        if (fields.length < 3) {
            return;
        }
        SatelliteSet satelliteSet = satelliteSets.get(system);
        if (satelliteSet == null) {
            satelliteSet = new SatelliteSet();
            satelliteSets.put(system, satelliteSet);
        }
        SatelliteInfo[] satellites = satelliteSet.satelliteArray;
        // strip the checksum from the last field
        fields[fields.length - 1] = fields[fields.length - 1].replace('*', ',');
        // Turning '*' into ',' and keeping the first piece removes the checksum. For example,
        // "42*7A" becomes "42,7A" and then "42", while an empty last SNR, "*7A", becomes "".
        int last = fields.length - 1;
        fields[last] = fields[fields.length - 1].split(",")[0];
        if (Integer.parseInt(fields[2]) == 1) {
            for (SatelliteInfo satellite : satellites) {
                satellite.inView = false;
            }
        }

        // each satellite block: PRN, elevation, azimuth, SNR
        for (int i = 4; i + 3 < fields.length; ) {
            // The loop condition requires all four fields of a block to exist, so a trailing
            // partial block is ignored.
            String prn = fields[i++];
            String elevation = fields[i++];
            String azimuth = fields[i++];
            String snr = fields[i++];
            // An empty PRN skips the whole block. An empty elevation, azimuth or SNR keeps the
            // previous value, but the satellite is still marked tracked and in view.
            if (prn.length() > 0) {
                SatelliteInfo satellite = satellites[Integer.parseInt(prn) - 1];
                if (elevation.length() > 0) {
                    satellite.elevation = Float.parseFloat(elevation);
                    satellite.hasElevation = true;
                }

                if (azimuth.length() > 0) {
                    satellite.azimuth = Float.parseFloat(azimuth);
                }

                if (snr.length() > 0) {
                    satellite.snr = Float.parseFloat(snr);
                }

                satellite.tracked = true;
                satellite.inView = true;
            }
        }

        // last message of the GSV sequence: notify with a per-system status event
        if (Integer.valueOf(fields[1]).intValue() == Integer.valueOf(fields[2]).intValue()) {
            // Only the last message of a sequence raises an event, so listeners get one update per
            // complete sweep. System 1 raises 100, 4 raises 101, 3 raises 102 and 2 raises 103.
            int event = 0;
            if (system == 1) event = 100;
            else if (system == 3) event = 102;
            else if (system == 4) event = 101;
            else if (system == 2) event = 103;

            if (event != 0) notifyGpsStatusChanged(event);
        }

    }

    /**
     * Copies the system's table into target, or into a new set when target is null, so the caller
     * holds a snapshot that later parsing does not change. A system seen for the first time gets
     * an empty set, seeded with the platform time to first fix when fine location permission is
     * granted.
     */
    public synchronized SatelliteSet fillSatellites(int system, SatelliteSet target) {
        SatelliteSet satelliteSet = this.satelliteSets.get(system);
        if (satelliteSet == null) {
            satelliteSet = new SatelliteSet();
            if (PermissionChecker.checkPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                GpsStatus gpsStatus = this.locationManager.getGpsStatus(null);
                if (gpsStatus != null) {
                    satelliteSet.setTimeToFirstFix(gpsStatus.getTimeToFirstFix());
                }
            }
            this.satelliteSets.put(system, satelliteSet);
        }

        if (target == null) {
            target = new SatelliteSet();
        }

        target.copyFrom(satelliteSet);
        return target;
    }

    public synchronized void notifyGpsStatusChanged(int event) {
        for (Map.Entry<GpsStatus.Listener, GpsStatusForwarder> entry : statusListeners.entrySet()) {
            (entry.getValue()).onGpsStatusChanged(event);
        }
    }

    /**
     * Parsing failures, such as a malformed number or a PRN outside 1 to 255, are caught and
     * printed, so the sentence is still forwarded afterwards.
     */
    public synchronized void dispatchNmea(long timestamp, String nmea) {
        try {
            String[] fields = nmea.split(",");
            // A sentence without '$' in its first field or '*' in its last returns here, before
            // forwarding, so NMEA listeners never see it.
            if (fields.length < 1 || !fields[0].contains("$") || !fields[fields.length - 1].contains("*")) {
                return;
            }

            if ("$GPGSA".equalsIgnoreCase(fields[0])) {
                parseGsa(1, fields);
            } else if ("$GLGSA".equalsIgnoreCase(fields[0])) {
                parseGsa(3, fields);
            } else if ("$BDGSA".equalsIgnoreCase(fields[0])) {
                parseGsa(4, fields);
            } else if ("$GNGSA".equalsIgnoreCase(fields[0])) {
                parseGsa(2, fields);
            } else if ("$GPGSV".equalsIgnoreCase(fields[0])) {
                parseGsv(1, fields);
            } else if ("$GLGSV".equalsIgnoreCase(fields[0])) {
                parseGsv(3, fields);
            } else if ("$BDGSV".equalsIgnoreCase(fields[0])) {
                parseGsv(4, fields);
            } else if ("$GNGSV".equalsIgnoreCase(fields[0])) {
                parseGsv(2, fields);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (Map.Entry<GpsStatus.NmeaListener, NmeaForwarder> entry : nmeaListeners.entrySet()) {
            (entry.getValue()).onNmeaReceived(timestamp, nmea);
        }
    }

    /**
     * Adapts OnNmeaMessageListener, whose callback passes the message before the timestamp.
     */
    public void onNmeaSentence(String message, long timestamp) {
        this.dispatchNmea(timestamp, message);
    }

    /**
     * On API 24 and above this uses the OnNmeaMessageListener overload. Below that, it finds
     * addNmeaListener(GpsStatus.NmeaListener) by reflection, and any failure returns false. The
     * listener is stored before registering so it can be removed later.
     */
    @SuppressLint("MissingPermission")
    public boolean registerNmeaListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            OnNmeaMessageListener l = this::onNmeaSentence;
            this.nmeaListener = l;
            return this.locationManager.addNmeaListener(l);
        } else {
            try {
                GpsStatus.NmeaListener nmeaL = this::dispatchNmea;
                this.nmeaListener = nmeaL;
                return (Boolean) locationManager.getClass().getMethod("addNmeaListener", GpsStatus.NmeaListener.class).invoke(locationManager, nmeaL);
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Returns false for a listener that is already present. Only the first listener triggers
     * platform registration. If permission is missing or a registration fails, the listener is
     * removed again and false is returned.
     */
    public synchronized boolean addGpsStatusListener(GpsStatus.Listener listener) {
        if (this.statusListeners.get(listener) == null) {
            this.statusListeners.put(listener, new GpsStatusForwarder(listener));
            if (this.statusListeners.size() > 1) {
                return true;
            }
            if (PermissionChecker.checkPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && this.locationManager.addGpsStatusListener(this.gpsStatusListener)) {
                if (this.nmeaListeners.size() > 0) {
                    return true;
                }
                if (this.registerNmeaListener()) {
                    return true;
                }
            }
            // Undoes the put above. With no listeners left, this also unregisters the platform
            // status and NMEA listeners.
            this.removeGpsStatusListener(listener);
        }
        return false;
    }

    /**
     * Takes the same API branch as registerNmeaListener, so the cast matches the stored instance.
     * Reflection failures below API 24 are ignored.
     */
    public void unregisterNmeaListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.locationManager.removeNmeaListener((OnNmeaMessageListener) this.nmeaListener);
        } else {
            try {
                this.locationManager.getClass().getMethod("removeNmeaListener", GpsStatus.NmeaListener.class).invoke(this.locationManager, this.nmeaListener);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Removing the last status listener drops the platform status listener. It also drops the NMEA
     * registration unless NMEA listeners remain.
     */
    public synchronized void removeGpsStatusListener(GpsStatus.Listener listener) {
        this.statusListeners.remove(listener);
        if (this.statusListeners.size() == 0) {
            this.locationManager.removeGpsStatusListener(this.gpsStatusListener);
            if (this.nmeaListeners.size() == 0) {
                this.unregisterNmeaListener();
            }
        }
    }

    /**
     * Reposts each event through a Handler, so the wrapped listener runs on the Looper thread that
     * created the forwarder. That is the thread calling addGpsStatusListener, which therefore
     * needs a Looper.
     */
    public static class GpsStatusForwarder implements GpsStatus.Listener {

        public final GpsStatus.Listener listener;
        @SuppressLint("HandlerLeak")
        public final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                synchronized (listener) {
                    listener.onGpsStatusChanged(msg.what);
                }
            }
        };

        public GpsStatusForwarder(GpsStatus.Listener listener) {
            this.listener = listener;
        }

        public void onGpsStatusChanged(int event) {
            if (this.listener != null) {
                Message msg = Message.obtain();
                msg.what = event;
                this.handler.sendMessage(msg);
            }

        }
    }

    /**
     * Packs each sentence into a Bundle under the keys "timestamp" and "nmea" and posts it to
     * handler. handler must be assigned before the first sentence arrives.
     */
    public static class NmeaForwarder implements GpsStatus.NmeaListener {

        @SuppressLint("HandlerLeak")
        public Handler handler;

        public void onNmeaReceived(long timestamp, String nmea) {
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putLong("timestamp", timestamp);
            bundle.putString("nmea", nmea);
            msg.obj = bundle;
            this.handler.sendMessage(msg);
        }
    }
}
