/*
 * Records when the logged-in ranger enters or leaves each of their patrol regions. A login, or the
 * recorder preference turning on, calls waitUntilAuthenticated. That method resolves the sync
 * store and the record DAO, loads the ranger's regions into recordsByRegion together with today's
 * latest record for each, and starts a location listener. Each accurate fix becomes a point that
 * is tested against every loaded region. When the point's side differs from the region's last
 * record, a new record is inserted, an in or out notice is shown, and the record is queued for
 * upload. Logout, pause, destroy, or the preference turning off stop the listener and empty the
 * map, and the map's put, get, clear, load and snapshot steps synchronize on the map itself.
 */
package com.rallatra.patrol;

import android.app.Service;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.AuthServiceImpl;
import org.locationtech.jts.geom.Coordinate;
import com.apps.lifecycle.EntityStore;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.LocationListenerBase;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.Query.Condition.Operator;
import com.apps.lifecycle.Query.Order;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.ResourceChecker;
import com.apps.lifecycle.ServiceHook;
import com.apps.lifecycle.SyncRecordStore;
import com.dranotix.android.patrol.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import org.sqlite.database.SQLException;

@MenuButtonInfo(api = ServiceHook.class)
@SuppressWarnings({"unchecked", "WeakerAccess"})
public class PatrolRegionRecorder extends AuthServiceImpl
        implements ServiceHook, SharedPreferences.OnSharedPreferenceChangeListener {

    // Non-null while recording. waitUntilAuthenticated treats a set listener as already running
    // and returns at once.
    public LocationListenerBase locationListener;

    public ResourceChecker notifier;

    public EntityStore<PatrolRegionRecord> regionRecordDao;
    // Stays null when the RecordStoreFactory, the AuthManager or its redirect URI is missing, and
    // then new records are kept locally without a sync task.
    public SyncRecordStore syncService;
    // 用户的登录条件(背包)
    public String lastUsername;
    public String lastAuthToken;

    // Taken from authManager on the first call that returns one. It supplies the user id for the
    // queries and the defaults for new records.
    public AuthRequestInfo authRequest;

    // Maps each loaded region to its newest record of today, or to null when it has none yet. A
    // null value means the next fix records an entry or an exit, whichever side the fix is on.
    public final HashMap<PatrolRegion, PatrolRegionRecord> recordsByRegion = new HashMap<>();

    // The last value of the recorder preference seen here, which onSharedPreferenceChanged
    // compares against to act only on real changes.
    final public Holder<Boolean> enabled = new Holder<>(false);

    public void waitUntilAuthenticated() {

        // Repeated calls from logins and preference toggles do nothing while a listener exists.
        if (locationListener != null) return;
        // Without an auth request nothing is loaded and no listener starts, and a later login or
        // preference change tries again.
        if (authRequest == null) {
            authRequest = authManager.getRequest();
            if (authRequest == null) return;
        }

        if (syncService == null) {
            // This AuthManager is a local lookup through apiContext. A null provider, manager or
            // redirect URI leaves syncService null.
            RecordStoreFactory rsProvider = apiContext != null ? apiContext.getApi(RecordStoreFactory.class) : null;
            AuthManager authManager = rsProvider != null ? apiContext.getApi(AuthManager.class) : null;
            Uri uri = authManager != null ? authManager.getRedirectUri() : null;
            syncService = rsProvider != null && uri != null ? rsProvider.getRecordStore(uri) : null;
        }
        if (regionRecordDao == null)
            regionRecordDao = AuthServiceImpl.getDataWriter(apiContext, PatrolRegionRecord.class);

        // Regions load before the listener starts, so the first fix already finds the map filled.
        // If the map is still empty, each fix reloads the regions.
        loadRegions();
        listen();
    }

    /** Loads the stored regions of the user's ranger row with today's records. */
    public void loadRegions() {
        final EntityStore<PatrolRanger> rangerData = AuthServiceImpl.getDataWriter(apiContext, PatrolRanger.class);
        final EntityStore<PatrolRegion> regionData = AuthServiceImpl.getDataWriter(apiContext, PatrolRegion.class);
        // The ranger row is looked up by the logged-in user id. If there is no such row, the map
        // keeps whatever it already holds.
        PatrolRanger ranger = rangerData.findBy("syncId", authRequest.getUserId());
        if (ranger != null) {
            final Set<UUID> members = ranger.getMemberIds();
            final Query sv = apiContext.getService(Query.class);
            // Each member id adds an OR condition on syncId, so the query matches every region
            // whose syncId is one of these ids.
            for (UUID member : members) {
                sv.or("syncId", Query.Condition.Operator.EQ, member);
            }
            final Iterator<PatrolRegion> regions = regionData.get(sv);
            loadRecords(regions);
        }
    }

    private void listen() {
        locationListener = new LocationListenerBase() {
            @Override
            public void onLocation(Location loc, boolean hasAccuracy) {
                // Fixes reported without accuracy are dropped before any geometry work.
                if (!hasAccuracy) return;
                // The ranger's regions are stored after the login: read again while none is loaded.
                if (recordsByRegion.isEmpty()) loadRegions();
                final GeometryFactory sr = getContext(PatrolRegionRecorder.this).getApi(LocationService.class).getSpatialReference();
                try {
                    // JTS coordinates take x as longitude, y as latitude and z as altitude.
                    PatrolRegionRecorder.this.checkRegionsFor(sr.createPoint(new Coordinate(loc.getLongitude(), loc.getLatitude(), loc.getAltitude())));
                } catch (SQLException e) {
                    // the login's tables are not made yet: nothing was recorded, the next fix tries again
                    if (apiContext.isDebugEnabled()) apiContext.debug(e);
                }
            }
        };
        locationListener.startWithInterval(apiContext, 0l, 0f);
    }

    // A static accessor that the anonymous listener uses to reach apiContext.
    public static ApiImplContext getContext(final PatrolRegionRecorder patrolRegionRecorder) {
        return patrolRegionRecorder.apiContext;
    }

    private void clearRecords() {
        synchronized (recordsByRegion) {
            recordsByRegion.clear();
        }
    }

    private void checkRegionsFor(final Point pos) {

        //如果未开启，直接返回
        if (!isEnabled(apiContext)) return;

        Iterator<PatrolRegion> regions;
        synchronized (recordsByRegion) {
            // The keys are copied under the lock and walked outside it, so updateRegionState can
            // put new records into the map during the loop without disturbing the iteration.
            regions = new ArrayList<>(recordsByRegion.keySet()).iterator();
        }
        while (regions.hasNext()) {
            updateRegionState(regions.next(), pos);
        }
    }

    /**
     * 初始化所有记录
     */
    public void loadRecords(final Iterator<PatrolRegion> records) {
        // A null or empty iterator returns before the clear, so the previous map survives.
        if (records == null || !records.hasNext()) return;
        synchronized (recordsByRegion) {
            recordsByRegion.clear();

            //当天零点
            java.util.Date now = new java.util.Date(System.currentTimeMillis());
            // Date's year, month and day fields give local midnight and 23:59:59 of the current
            // day. For example, at 14:30 the window runs from 00:00:00 to 23:59:59 of that date.
            Timestamp today = new Timestamp(now.getYear(), now.getMonth(), now.getDate(), 00, 00, 00, 0);
            Timestamp todayEnd = new Timestamp(now.getYear(), now.getMonth(), now.getDate(), 23, 59, 59, 0);
            while (records.hasNext()) {
                // Without a DAO the loop stops, and the map then holds only the regions handled so
                // far.
                if (regionRecordDao == null) break;
                PatrolRegion region = records.next();
                // Matches this user's records for this region within today, newest first, and only
                // the first row is kept.
                final Query q = apiContext.getService(Query.class)
                        .and("signature", Operator.EQ, authRequest.getUserId())
                        .and("region", Operator.EQ, region.syncId)
                        .and("timestamp", Operator.GTE, today)
                        .and("timestamp", Operator.LTE, todayEnd)
                        .orderBy("timestamp", Order.Direction.DESC);
                final Iterator<PatrolRegionRecord> record
                        = regionRecordDao.get(q);
                if (record.hasNext()) {
                    putRecord(region, record.next());
                } else {
                    // A region with no record today is still put in the map, with null, so fixes
                    // are checked against it.
                    putRecord(region, null);
                }
            }
        }
    }

    private void putRecord(final PatrolRegion region, final PatrolRegionRecord regionRecord) {
        synchronized (recordsByRegion) {
            recordsByRegion.put(region, regionRecord);
        }
    }

    private PatrolRegionRecord getRecord(final PatrolRegion region) {
        synchronized (recordsByRegion) {
            return recordsByRegion.get(region);
        }
    }

    public void showRegionStatus(PatrolRegionRecord record) {
        // A record without a stored id, or a missing ResourceChecker, shows nothing.
        if (record.id == null || getNotifier() == null) return;
        if (record.isEnter()) {
            // Both states check the same key and differ only in the message.
            getNotifier().check("app_my_patrol_region_record", apiContext.getString(R.string.map_patrol_check_region_in));
        } else {
            getNotifier().check("app_my_patrol_region_record", apiContext.getString(R.string.map_patrol_check_region_out));
        }
    }

    private void syncRecord(PatrolRegionRecord record) {
        // Without a sync store the record stays in the local table only.
        if (syncService == null) return;
        try {
            // The sync task id returned by insert is persisted through the "syncTaskId" column.
            record.syncTaskId = this.syncService.insert(this.apiContext.getString(R.string.sync_tag_patrol_region_record),
                    null, null, HttpClient.HttpMethod2.POST, "patrolRegionRecords", record.id);
            regionRecordDao.update(record, "syncTaskId");
        } catch (final SQLException err) {
            if (apiContext.isDebugEnabled()) apiContext.debug(err);
        }
    }

    public void addRecord(PatrolRegion region, Geometry location, boolean isEnter) {

        if (regionRecordDao == null || apiContext == null) return;
        PatrolRegionRecord record = regionRecordDao.newEntity();
        // Fills the record's common fields from the context and the current auth request before
        // the region-specific fields are set.
        record.initDefaults(apiContext, authRequest);
        record.setEnter(isEnter);
        record.setRegionId(region.syncId);
        // updateRegionState passes its Point here, so the cast holds for that caller.
        record.theGeom = (Point) location;
        record.setLabel(RandomStrings.wrapWithRandom(authRequest.getToken(), 6, ""));
        // The id returned by insert is what showRegionStatus and the sync task rely on.
        record.id = regionRecordDao.insert(record);

        //在map中记录
        putRecord(region, record);

        //提醒用户
        showRegionStatus(record);

        //发送到后台API
        syncRecord(record);
    }

    public void updateRegionState(PatrolRegion region, Point pos) {
        if (region == null || pos == null || region.geometry == null) return;

        // JTS contains is false for a point lying only on the boundary, so a fix exactly on the
        // edge counts as outside.
        final boolean isIn = region.geometry.contains(pos);
        PatrolRegionRecord record = getRecord(region);

        // Example: the last record is an entry and the fix is inside, so nothing happens. A later
        // fix outside adds an exit record. A region mapped to null gets an entry or exit record
        // from its very first fix.
        if (isIn) {
            if (record != null && record.isEnter()) return;
            addRecord(region, pos, true);
        } else {
            if (record != null && !record.isEnter()) return;
            addRecord(region, pos, false);
        }
    }

    public ResourceChecker getNotifier() {
        // Looked up lazily. A null result is looked up again on the next call.
        if (notifier == null)
            notifier = apiContext.getApi(ResourceChecker.class);
        return notifier;
    }

    @Override
    public void onLogin(String username, String authToken) {
        // A missing username or an empty token stops recording and ends the call.
        if (username == null || username.isEmpty() || authToken.isEmpty()) {

            stopRecording();

            return;
        }

        // A changed user or token drops the old listener and map before the new pair is
        // remembered. The same pair keeps them, and waitUntilAuthenticated then returns at once if
        // the listener is still running.
        if (!username.equals(lastUsername) || !authToken.equals(lastAuthToken)) {

            stopRecording();

            lastUsername = username;
            lastAuthToken = authToken;
        }

        // 确保获得用户登录信息
        waitUntilAuthenticated();
    }

    @Override
    public void onCreate(Service service) {
        super.onCreate(service);
        // The recorder button only flips the preference; this listener stops and restarts the
        // recording, so the holder starts from the preference's current value.
        enabled.set(isEnabled(apiContext));
        PreferenceManager.getDefaultSharedPreferences(apiContext.getContext()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public synchronized void onDestroy(Service service) {
        // The preference listener is unregistered first, so a preference change during shutdown
        // cannot start recording again.
        PreferenceManager.getDefaultSharedPreferences(apiContext.getContext()).unregisterOnSharedPreferenceChangeListener(this);
        stopRecording();
        super.onDestroy(service);
    }

    @Override
    public void onLogout(String username, String authToken) {

        // lastUsername and lastAuthToken are kept here. A later login with the same pair therefore
        // skips stopRecording, and waitUntilAuthenticated starts a new listener because this one
        // was cleared.
        stopRecording();
    }

    @Override
    public void onPause(String username, String authToken) {

        stopRecording();
    }

    public void stopRecording() {
        if (locationListener != null) {
            locationListener.stop();
            // Nulling the listener lets waitUntilAuthenticated start a fresh one later.
            locationListener = null;
        }
        // Emptying the map makes a restart reload the regions and today's records.
        clearRecords();
    }

    public static boolean isEnabled(ApiImplContext context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context.getContext());
        // Defaults to true when never set, so recording is on until it is switched off.
        // checkRegionsFor reads it on every fix.
        return p.getBoolean("PatrolRegionRecorderHelper", true);
    }

    public static void setEnabled(ApiImplContext context, boolean on) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context.getContext());
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background. Registered listeners such as this class's onSharedPreferenceChanged are
        // notified of the change.
        p.edit().putBoolean("PatrolRegionRecorderHelper", on).apply();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String s) {

        if ("PatrolRegionRecorderHelper".equals(s)) {
            synchronized (enabled) {
                // If the key was removed, the current holder value is read back, so the removal
                // changes nothing.
                boolean on = sp.getBoolean(s, enabled.get());
                // Acting only on a real change keeps repeated writes of the same value from
                // starting or stopping recording a second time.
                if (on != enabled.get()) {
                    enabled.set(on);
                    if (on)
                        waitUntilAuthenticated();
                    else
                        stopRecording();
                }
            }
        }
    }
}
