/*
 * Records each accepted location fix as a PatrolLocation row, registers that row in the sync table
 * for a POST upload, and reports patrol state to observers. start() merges the current regions
 * into the Sample geometry. It then registers a single LocationListenerBase whose callbacks feed
 * collect(). collect() lazily resolves its APIs and stores, measures distance and time from the
 * last unpaused fix, updates both trackers, stores the record and notifies observers. stop()
 * resets the geometry and detaches the listener, and restart() stops and then starts again. A
 * settings listener calls restart on every change. setApiImplContext must run first, because it
 * supplies the settings store and the logger.
 */
package com.rallatra.patrol;

import android.location.Location;
import android.net.Uri;

import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.DatabaseResolver;
import com.apps.lifecycle.EntityStore;
import org.locationtech.jts.geom.Geometry;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.LocationListenerBase;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.ObservableList;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.RegionException;
import com.apps.lifecycle.ResourceChecker;
import com.apps.lifecycle.Sample;
import com.apps.lifecycle.SettingsStore;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.PatrolTask;
import com.dranotix.android.patrol.R;

import java.util.List;
import java.util.UUID;

import org.sqlite.database.SQLException;

@MenuButtonInfo(
        api = PatrolTask.class
)
public class PatrolLocationCollector extends ObservableList<PatrolTask.PatrolListener>
        implements
            PatrolTask,
            ApiImplContextSetter {

    /**
     * Holds the running listener. A non-null value means the collector has started. The holder's
     * own monitor guards the check-and-set in start and the swap in stop.
     */
    public final Holder<LocationListenerBase> listenerRef = new Holder<LocationListenerBase>();

    /**
     * This store, the sync store and the auth request are resolved lazily in collect. reset()
     * clears them, so the first fix after each start resolves them again for the current redirect
     * URI.
     */
    public EntityStore<PatrolLocation> locationDao;

    public LocationService distanceTracker;

    public SyncRecordStore syncTagStore;

    public SettingsStore.SettingsListener listener;

    public AuthRequestInfo authRequest;

    public AuthManager taskProvider;

    public ApiImplContext apiContext;

    public ResourceChecker logger;

    /**
     * Last unpaused fix. It is the base for distance and time, and fixes older than it are
     * rejected unless they carry a label.
     */
    public Location lastLocation;

    public Sample geometryTracker;

    /**
     * Record of lastLocation. It is returned for a repeated timestamp, and it keeps getStatus at
     * STOPPED after stop().
     */
    public PatrolLocation lastRecord;

    public SettingsStore preferences;

    public UUID locatorId;

    public float minLength;

    /**
     * Frequency setting multiplied by 1000. The default 3 becomes 3000.
     */
    public long interval;

    /**
     * Clearing lastLocation makes the first fix after a start count as zero distance and time.
     */
    public synchronized void reset() {

        authRequest = null;
        locationDao = null;
        syncTagStore = null;

        lastRecord = null;
        lastLocation = null;
    }

    @Override
    public synchronized PatrolLocation add(Location location) {

        return add(location, null);
    }

    @Override
    public synchronized PatrolLocation add(Location location, String label) {

        // Treats the fix as active and unpaused.
        return collect(location, true, false, label);
    }

    /**
     * Returns the new record, or the previous record for a repeated timestamp. Returns null when
     * an unnamed fix is older, the fix is inactive, or cannot be stored, or when no redirect URI or auth request
     * exists.
     */
    public synchronized PatrolLocation collect(
            Location location, boolean active, boolean paused, String label) {

        // Example: lastLocation has time 1000. A fix at 900 with no label returns null, and a fix
        // at 900 with a label is stored as paused. A second fix at 1000 returns lastRecord without
        // storing anything.
        if (lastLocation != null) {
            if (location.getTime() < lastLocation.getTime()) {
                // ignore older track records; an older named place (a form's fix) is stored off
                // the track like a paused fix: no distance or time, lastLocation stays
                if (label == null) return null;
                paused = true;
            } else if (location.getTime() == lastLocation.getTime()) {
                return lastRecord;
            }
        }

        // An inactive fix is checked for ordering only and is never stored.
        if( ! active ){
            return null;
        }

        if (taskProvider == null) {
            taskProvider = apiContext.getApi(AuthManager.class);
        }
        if (geometryTracker == null) {
            geometryTracker = apiContext.getApi(Sample.class);
        }
        if (distanceTracker == null) {
            distanceTracker = apiContext.getApi(LocationService.class);
        }

        // && binds tighter than ||. The stores are resolved again when the sync store is missing,
        // or when the location store is missing and an AuthManager exists.
        if (syncTagStore == null || locationDao == null && taskProvider != null) {
            Uri base = taskProvider.getRedirectUri();
            if (base == null) {
                return null;
            }
            // The auth request is kept in a field because PatrolLocation.fromLocation needs it for
            // every record.
            if ((authRequest = taskProvider.getRequest()) == null) {
                return null;
            }

            syncTagStore = apiContext.getApi(RecordStoreFactory.class)
                    .getRecordStore(base);

            locationDao = apiContext.getApi(StoreProvider.class)
                    .getStore(base, PatrolLocation.class);
        }

        long id = 0;
        PatrolLocation record = null;
        try {

            PatrolTask.PatrolState status = getStatus();

            float distance;
            int time;

            // Paused fixes and the first fix add nothing. Example: lastLocation at time 10000 and
            // a new fix at 13000 give time 3000, and distance is Location.distanceTo between the
            // two.
            if (lastLocation != null && ! paused ) {
                distance = lastLocation.distanceTo(location);
                time = (int) (location.getTime() - lastLocation.getTime());
            } else {
                distance = 0;
                time = 0;
            }

            boolean within = geometryTracker.withinRadius(
                    location.getLongitude(), location.getLatitude(), location.getAltitude());

            // Every stored fix adds to the distance tracker, but only fixes inside the sample
            // geometry update it.
            distanceTracker.accumulate(distance, time);

            if (within) {
                geometryTracker.update(distance, time);
            }

            record = PatrolLocation.fromLocation(
                    apiContext, authRequest, distanceTracker, location, distance, time);

            record.setRangerId(getLocatorId());

            // A paused fix is stored but marked as not enabled.
            record.enabled = ! paused;

            record.setValid(within);

            record.setLabel(label);

            record.setSource(status);

            // If the row insert fails, id stays 0 and the method returns null. If only the sync
            // insert or the update fails, the record is still returned, without a stored
            // syncTaskId.
            try {

                id = locationDao.insert(record);

                record.id = id;
                // Register the record with the sync table
                record.syncTaskId = syncTagStore.insert(
                        apiContext.getString(R.string.sync_tag_location),
                        null,
                        null,
                        HttpClient.HttpMethod2.POST,
                        "patrolLocations",
                        record.id
                );

                // Writes back only the syncTaskId column, because that value exists only after the
                // row id was known.
                locationDao.update(record, "syncTaskId");

            } catch (SQLException e) {
                if( apiContext.isDebugEnabled() ){
                    apiContext.debug(e);
                }
            }

            // This happens even when storage failed, so the next fix measures from this one.
            if (! paused) {
                lastLocation = location;
                lastRecord = record;
            }

            if (id != 0) {

                // Builds the new row's URI by appending its id to the store's base URI, then sets
                // it on the store.
                Uri uri = locationDao.uriFor(null);
                uri = Uri.withAppendedPath(uri, id + "");
                locationDao.setUri(uri);

                // status was read before lastLocation moved, so the first fix after a start
                // reports STARTED. PAUSED and IDLE records are stored without notifying observers.
                if (PatrolTask.PatrolState.STARTED.equals(status)
                        ||
                    PatrolTask.PatrolState.PATROL.equals(status)
                        ||
                    PatrolTask.PatrolState.STOPPED.equals(status)
                ) {
                    notifyObservers(record);
                }

                return record;
            }
        } catch (Exception e) {
            if( apiContext.isDebugEnabled() ){
                apiContext.logError(
                        PatrolLocationCollector.class.getSimpleName(),
                        e
                );
            }
        }

        return null;
    }

    /**
     * Merges all current regions into the sample geometry, then creates and starts exactly one
     * listener. A second call while running returns early, but the finally block still posts a
     * change notification. Start, stop and restart hold the collector's lock, so a stop never
     * runs between a start's check and its listener's registration.
     */
    @Override
    public synchronized void start() {

        if (geometryTracker == null) {
            geometryTracker = apiContext.getApi(Sample.class);
        }
        if (geometryTracker != null) {

            // initialize the patrol trend's geometry with the current regions
            List<PatrolRegion> regions = PatrolManager
                    .getInstance(apiContext)
                    .refreshRegions();

            // Regions are merged onto whatever geometry the sample already holds. A region whose
            // geometry is invalid is reported and left out of the union.
            Geometry geometry = geometryTracker.getGeometry();
            // union the trend geometry with all the regions
            for (PatrolRegion region : regions) {
                try {
                    Geometry regionGeometry = region.geometry;
                    if( ! regionGeometry.isValid() ){
                        throw new RegionException(
                                region.regionName +
                                        apiContext.getString(
                                                R.string.patrol_region_thegeom_error)
                        );
                    }
                    if(geometry == null){
                        geometry = regionGeometry;
                    }else{
                        geometry = geometry.union(regionGeometry);
                    }
                } catch (RegionException e){
                    e.printStackTrace();
                    if( apiContext.isDebugEnabled() ){
                        apiContext.debug(e);
                    }
                }
            }

            geometryTracker.setGeometry(geometry, 0);
        }

        LocationListenerBase listener = null;
        try {

            // The check and the set happen under the same lock, so two starts cannot both register
            // a listener.
            synchronized (listenerRef) {
                // this location service has already been started
                if (listenerRef.get() != null) {
                    return;
                }
                listener = new LocationListenerBase() {

                    @Override
                    public void onLocation(Location location, boolean active, boolean paused) {
                        // Listener fixes never carry a label.
                        super.onLocation(location, active, paused);
                        PatrolLocationCollector.this
                                .collect(location, active, paused, null);
                    }

                };
                listenerRef.set(listener);
            }

            // Runs after the listener is registered, so the first callback resolves fresh stores.
            reset();

            // Settings are read before startWithInterval, so the listener starts with the current
            // interval and minimum length.
            applySettings();

            listener.startWithInterval(apiContext, interval, minLength);

            if( apiContext.isDebugEnabled() ) {
                logger.check(PatrolLocationCollector.class.getSimpleName(),
                        apiContext.getContext()
                                .getString(R.string.locator_task_start_gps)
                );
            }

        } catch (Exception e) {
            if (apiContext.isDebugEnabled()) {
                apiContext.logError(
                        PatrolLocationCollector.class.getSimpleName(),
                        e
                );
            }
        } finally {
            notifyAsync();
        }
    }

    /**
     * Every settings change restarts the collector. The changed keys are ignored.
     */
    private void onRegionsChanged(List keys) {

        restart();
    }

    private void notifyChanged() {
        setChanged();
        notifyObservers();
    }

    public void notifyObservers(PatrolLocation location) {
        setChanged();
        super.notifyObservers(location);
    }

    /**
     * Static and synchronized on the class, so two collectors cannot each create a different id at
     * the same time. An empty or unparseable stored id is replaced by a random UUID and saved
     * under the database base URI, so the same id is returned on later runs.
     */
    public static synchronized UUID getOrCreateLocatorId(
            ApiImplContext apiContext, SettingsStore preferences) {

        Uri uri = apiContext.getApi(DatabaseResolver.class)
                .getBaseUri();

        String storedId = preferences.get(uri, ".mobile.locator.id"
        );
        if (storedId != null && !storedId.isEmpty()) {
            try {
                // obtain an already stored locator ID
                return UUID.fromString(storedId);
            } catch(Throwable t){
                // an unreadable id is replaced by a new one
            }
        }

        UUID uuid = UUID.randomUUID();
        // save this id to the settings
        preferences.set(uri, ".mobile.locator.id",
                uuid.toString()
        );
        return uuid;
    }

    /**
     * With a listener present: STARTED before the first unpaused fix, PATROL after it, and PAUSED
     * when the listener is not listening. Without a listener: STOPPED while a last record remains,
     * otherwise IDLE.
     */
    @Override
    public PatrolState getStatus() {
        LocationListenerBase listener;
        synchronized (listenerRef) {
            listener = listenerRef.get();
        }
        if (listener != null) {
            if (listener.isListening()) {
                if (lastLocation == null) {
                    return PatrolState.STARTED;
                } else {
                    return PatrolState.PATROL;
                }
            } else {
                return PatrolState.PAUSED;
            }
        } else if (lastRecord != null) {
            return PatrolState.STOPPED;
        } else {
            return PatrolState.IDLE;
        }
    }

    /**
     * Cached after the first call, so the settings lookup happens once per instance.
     */
    public UUID getLocatorId() {

        if (locatorId == null) {
            locatorId = getOrCreateLocatorId(apiContext, preferences);
        }

        return locatorId;
    }

    /**
     * The interval and minimum length stored here are what start() passes to the listener.
     */
    public synchronized void applySettings() {

        interval = getFrequency() * 1000;
        // minimum locator displacement for updates
        minLength = getMinLength();

        getAccuracy();

        getCutLength();

        getCutTime();

        getMaxSpeed();
    }

    /**
     * Each getter below keeps its default when the setting is missing, empty or unparseable. Here
     * "abc" or an empty value gives 3.
     */
    public long getFrequency() {
        // default
        long result = 3;
        String value = preferences.get("mobile.location.frequency");
        if( value != null && ! value.isEmpty() ) {
            try {
                result = Long.parseLong(value);
            } catch(Throwable t){
            }
        }
        return result;
    }

    /**
     * Defaults to 10.
     */
    public float getMinLength() {
        float result = 10.f;
        String value = preferences.get("mobile.location.min.length");
        if( value != null && ! value.isEmpty() ) {
            try {
                result = Float.parseFloat(value);
            } catch(Throwable t){
            }
        }
        return result;
    }

    /**
     * Defaults to 60.
     */
    public float getCutTime() {
        float result = 60.f;
        String value = preferences.get("mobile.location.cut.time");
        if( value != null && ! value.isEmpty() ) {
            try {
                result = Float.parseFloat(value);
            } catch(Throwable t){
            }
        }
        return result;
    }

    /**
     * Defaults to 1000.
     */
    public float getCutLength() {
        float result = 1000.f;
        String value = preferences.get("mobile.location.cut.length");
        if( value != null && ! value.isEmpty() ) {
            try {
                result = Float.parseFloat(value);
            } catch(Throwable t){
            }
        }
        return result;
    }

    /**
     * Defaults to 10.
     */
    public long getAccuracy() {
        long result = 10L;
        String value = preferences.get("mobile.location.accuracy");
        if( value != null && ! value.isEmpty() ) {
            try {
                result = Long.parseLong(value);
            } catch(Throwable t){
            }
        }
        return result;
    }

    /**
     * Defaults to 0.
     */
    public float getMaxSpeed() {
        float result = 0.f;
        String value = preferences.get("mobile.location.max.speed");
        if( value != null && ! value.isEmpty() ) {
            try {
                result = Float.parseFloat(value);
            } catch(Throwable t){
            }
        }
        return result;
    }

    /**
     * Observers are called on the executor rather than inside start or stop, which hold the
     * collector's lock.
     */
    public void notifyAsync() {

        apiContext.execute(() -> PatrolLocationCollector.this.notifyChanged());
    }

    /**
     * Does nothing unless a listener is running, so a settings change never starts a stopped
     * collector.
     */
    public synchronized void restart(){

        if (listenerRef.get() == null) {
            return;
        }
        stop();
        start();
    }

    /**
     * Registers the settings listener at most once. unregisterListener removes it and allows it to
     * be registered again.
     */
    public void registerListener(){

        if (listener == null) {
            listener = keys -> onRegionsChanged(keys);
            preferences.addListener(listener);
        }
    }

    public void unregisterListener(){
        if (listener != null) {
            preferences.removeListener(listener);
            listener = null;
        }
    }

    /**
     * Must precede start and collect, which use the settings store and the logger cached here.
     */
    @Override
    public void setApiImplContext(ApiImplContext apiContext){

        this.apiContext = apiContext;

        preferences = this.apiContext.getApi(SettingsStore.class);
        logger = this.apiContext.getApi(ResourceChecker.class);
    }

    /**
     * lastRecord is kept, so getStatus reports STOPPED until the next start. The stop message is
     * logged only when a listener was actually running, but observers are always notified.
     */
    @Override
    public synchronized void stop() {

        if (geometryTracker != null) {
            geometryTracker.reset();
        }

        LocationListenerBase listener;

        synchronized (listenerRef) {
            listener = listenerRef.get();
            listenerRef.set(null);
        }
        if (listener != null) {
            listener.stop();
            if( apiContext.isDebugEnabled() ) {
                logger.check(PatrolLocationCollector.class.getSimpleName(),
                        apiContext.getContext()
                                .getString(R.string.locator_task_stop_gps)
                );
            }
        }

        notifyAsync();
    }
}
