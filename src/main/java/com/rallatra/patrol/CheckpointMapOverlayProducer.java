/*
 * Draws patrol checkpoints on the map as a circle and a count label each, and records the user
 * entering and leaving them from location updates. newProducer loads the checkpoints of the
 * ranger's teams once, stores today's enter count and inside state for each in three static maps
 * shared by all instances, and returns a CheckpointOverlayCursor that draws one checkpoint into
 * the tile cache per hasMore call. When face-record permission is not granted, start runs a
 * location listener whose fixes, throttled to one check per five seconds, compare distances with
 * each checkpoint's radius and call onNearCheckpoint, which stores a record, flips the inside
 * state and redraws through pushCheckpoint. A shared preference turns the overlay on and off,
 * starting or recycling it and clearing the maps.
 */
package com.rallatra.patrol;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.apps.lifecycle.AbstractTextOverlay;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthChecker;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.CachedDataSource;
import com.apps.lifecycle.CircleOverlay;
import org.locationtech.jts.geom.Coordinate;
import com.apps.lifecycle.CoordinateTransformer;
import com.apps.lifecycle.EntityStore;
import org.locationtech.jts.geom.Geometry;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.LocationListenerBase;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.MapController;
import com.apps.lifecycle.MapLifecycle;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import com.apps.lifecycle.ProducerEvent;
import com.apps.lifecycle.Projection2;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.RecyclableItem;
import com.apps.lifecycle.ResourceChecker;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.TileCache;
import com.dranotix.android.patrol.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;
import org.sqlite.database.SQLException;

@MenuButtonInfo(api = MapLifecycle.class, name = "PatrolCheckpointMapOverlayProducer")
public class CheckpointMapOverlayProducer extends CachedDataSource<PatrolCheckpoint> implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set by hasMore once the current task's cursor is exhausted. While true, newProducer hands on
     * the checkpoints already loaded, so checkpoints load once per map attach and later changes
     * arrive through pushCheckpoint and the counts. setMap and the preference listener clear it.
     */
    public boolean dirty = false;

    /**
     * Keyed by the checkpoint's syncId string, not the prefixed checkpointKey; filled by
     * refreshCheckpointStatus, read by the proximity check and by the dirty pass of newProducer,
     * and locked on itself at every access.
     */
    public static final Map<String, PatrolCheckpoint> checkpointsByKey = new HashMap<>();
    /**
     * Today's enter count per checkpoint syncId, seeded from stored records and raised by
     * recordCheckpointVisit on each enter; it decides the circle colour and the label number.
     */
    public static final Map<String, Integer> checkpointCounts = new HashMap<>();
    /**
     * Whether the user is inside each checkpoint, taken from the latest of today's records; a
     * missing entry means no state was loaded, and then neither the proximity check nor
     * recordCheckpointVisit acts on that checkpoint.
     */
    public static final Map<String, Boolean> checkpointInside = new HashMap<>();

    /**
     * Mirrors the visibility preference and is also the lock for reading or changing it; add and
     * hasMore stop drawing once it is false.
     */
    public final Holder<Boolean> enabled = new Holder<>(false);
    /**
     * Cached ranger of the signed-in user, filled by loadSyncState, which also locks on this
     * holder.
     */
    public final Holder<PatrolRanger> syncState = new Holder<>();
    /**
     * Passed by getRecords to resolveSource to hold the checkpoint record store.
     */
    public final Holder<EntityStore<PatrolCheckpointRecord>> recordsHolder = new Holder<>();

    /**
     * Starts true so no location listening happens before setApiImplContext computes the real
     * permission; while true, start does not start the listener and the listener forwards no
     * fixes.
     */
    public volatile boolean faceRecordsGranted = true;

    /**
     * newProducer sets this and producerContext only while they are null, so the first call's
     * cache and projection are kept.
     */
    public TileCache mapContext;
    public Projection2 producerContext;
    /**
     * Non-null only while a map is attached and this object is registered as its change listener.
     */
    public SharedPreferences preferences;
    /**
     * Looked up lazily by hasPermission.
     */
    public AuthChecker permissionManager;

    /**
     * Created once by start and stopped by recycle; the holder is also the lock around that
     * creation.
     */
    public final Holder<LocationListenerBase> locationListenerHolder = new Holder<>();

    /**
     * Set at construction, so the first proximity check waits until more than five seconds after
     * the object was created.
     */
    public volatile long lastLocationTime = System.currentTimeMillis();

    public CheckpointMapOverlayProducer() {
        super(PatrolCheckpoint.class);
    }

    /**
     * Returns null only for a null context; every other failure (overlay off, no store, no ranger,
     * no teams, no Query service) yields a cursor with a null iterator, which ends on its first
     * hasMore call.
     */
    @Override
    public CheckpointOverlayCursor newProducer(ApiImplContext context,
                                               TileCache cache,
                                               Projection2 projection,
                                               long timeStamp) {
        if (context == null) {
            return null;
        }
        if (mapContext == null)
            mapContext = cache;
        if (producerContext == null)
            producerContext = projection;

        // Read under its own lock because setMap and onSharedPreferenceChanged change it under
        // that lock.
        synchronized (enabled) {
            if (!enabled.get()) {
                return new CheckpointOverlayCursor(context, null, cache, projection, timeStamp);
            }
        }

        // Without a checkpoint store nothing can be loaded, so an empty cursor is returned.
        EntityStore<PatrolCheckpoint> td = getDataSource();

        if (td == null) {
            return new CheckpointOverlayCursor(context, null, cache, projection, timeStamp);
        }
        if (dirty) {
            // Loaded already: the pass hands on the checkpoints it has, so they stay drawn
            synchronized (checkpointsByKey) {
                // Copied under the lock so the cursor walks a snapshot that later puts and clears
                // cannot disturb.
                return new CheckpointOverlayCursor(context, new ArrayList<>(checkpointsByKey.values()).iterator(), cache, projection, timeStamp);
            }
        }

        // Only a ranger with at least one team gets checkpoints; each checkpoint's syncId is
        // matched against those team ids.
        PatrolRanger ranger = loadSyncState();

        if (ranger == null) {
            return new CheckpointOverlayCursor(context, null, cache, projection, timeStamp);
        }

        Set<UUID> teams = ranger.getTeamIds();

        if (teams == null || teams.size() == 0) {
            return new CheckpointOverlayCursor(context, null, cache, projection, timeStamp);
        }

        // Two queries are needed: right gathers one OR clause per team and ranges combines
        // clauses; right is then replaced by a fresh query for the flag conditions.
        Query right = context.getService(Query.class);
        Query ranges = context.getService(Query.class);

        if (right == null || ranges == null) {
            return new CheckpointOverlayCursor(context, null, cache, projection, timeStamp);
        }

        // For teams A and B the final condition is (syncId = A OR syncId = B) AND enabled = true
        // AND deleted = false.
        for (UUID id : teams) {
            right.or(right.condition("syncId", Query.Condition.Operator.EQ, id));
        }

        ranges.and(right.getCondition());

        right = context.getService(Query.class);
        if (right == null) {
            return new CheckpointOverlayCursor(context, null, cache, projection, timeStamp);
        }
        right.and("enabled", Query.Condition.Operator.EQ, true);
        right.and("deleted", Query.Condition.Operator.EQ, false);
        ranges.and(right.getCondition());


        // All matches are read into a list before the cursor exists, and each one's count and
        // inside state are loaded first, so the first drawn label already shows today's count.
        Iterator<PatrolCheckpoint> ds = td.get(ranges);
        List<PatrolCheckpoint> cps = new ArrayList<>();
        while (ds.hasNext()) {
            PatrolCheckpoint cp = ds.next();
            cps.add(cp);
            refreshCheckpointStatus(cp);
        }

        return new CheckpointOverlayCursor(context, cps.iterator(), cache, projection, timeStamp);
    }

    /**
     * Lets an event fill the ranger cache ahead of use; the returned ranger is discarded.
     */
    public void onEvent(ProducerEvent event) {
        loadSyncState();
    }

    /**
     * Static entry so the inner cursor can reach the private buffer builder; returns null when no
     * buffer can be built.
     */
    public static Polygon projectedBuffer(CheckpointMapOverlayProducer producer,
                                                  Point geometry, double radiusInMeters) {
        return producer.createBufferArea(geometry, radiusInMeters);
    }

    /**
     * This and getRenderHolder return the same inherited holder; callers lock the result of this
     * one and read the current render task from the other.
     */
    public static Holder getOverlayHolder(CheckpointMapOverlayProducer producer) {
        return producer.producer;
    }

    /**
     * Writes the visibility flag with apply; a registered listener then receives
     * onSharedPreferenceChanged for this key, which starts or recycles the overlay.
     */
    public static void setOverlayVisible(ApiImplContext context, boolean visible) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("ShowPatrolCheckPointInMapper", visible);
        editor.apply();
    }

    /**
     * Visibility defaults to true when the preference has never been written.
     */
    public static boolean isOverlayVisible(ApiImplContext context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getContext());
        return preferences.getBoolean("ShowPatrolCheckPointInMapper", true);
    }

    public static Holder getRenderHolder(CheckpointMapOverlayProducer producer) {
        return producer.producer;
    }

    /**
     * Builds a circle of radiusInMeters around a longitude/latitude point by projecting into a
     * Transverse Mercator system centred on the point's own longitude, buffering there in metres
     * and projecting back.
     */
    private Polygon createBufferArea(Point pointGeometry, double radiusInMeters) {
        // The cast truncates, so a point at longitude 116.7 gets central meridian 116 and lies
        // within one degree of it, where the scale factor of 1.0 keeps projected lengths close to
        // metres.
        int centralMeridian = (int) pointGeometry.getX();
        CoordinateTransformer transformer = apiContext.getApi(CoordinateTransformer.class);
        CoordinateReferenceSystem fromCrs = transformer.getCrs("EPSG:4490");
        CoordinateReferenceSystem toCrs = transformer.getCrs("PROJCS[\"CGCS2000\", \n" +
                "  GEOGCS[\"China Geodetic Coordinate System 2000\", \n" +
                "    DATUM[\"China 2000\", \n" +
                "      SPHEROID[\"CGCS2000\", 6378137.0, 298.257222101, AUTHORITY[\"EPSG\",\"1024\"]], \n" +
                "      AUTHORITY[\"EPSG\",\"1043\"]], \n" +
                "    PRIMEM[\"Greenwich\", 0.0, AUTHORITY[\"EPSG\",\"8901\"]], \n" +
                "    UNIT[\"degree\", 0.017453292519943295], \n" +
                "    AXIS[\"Geodetic longitude\", EAST], \n" +
                "    AXIS[\"Geodetic latitude\", NORTH], \n" +
                "    AUTHORITY[\"EPSG\",\"4490\"]], \n" +
                "  PROJECTION[\"Transverse_Mercator\", AUTHORITY[\"EPSG\",\"9807\"]], \n" +
                "  PARAMETER[\"central_meridian\", " + centralMeridian + "], \n" +
                "  PARAMETER[\"latitude_of_origin\", 0.0], \n" +
                "  PARAMETER[\"scale_factor\", 1.0], \n" +
                "  PARAMETER[\"false_easting\", 500000.0], \n" +
                "  PARAMETER[\"false_northing\", 0.0], \n" +
                "  UNIT[\"m\", 1.0], \n" +
                "  AXIS[\"Easting\", EAST], \n" +
                "  AXIS[\"Northing\", NORTH]]");

        // Both directions are needed: forward to buffer in metres, reverse to return the polygon
        // in the source system.
        MathTransform coordinateTransform = transformer.createTransform(fromCrs,
                toCrs);

        MathTransform reverseCoordinateTransform = transformer.createTransform(toCrs,
                fromCrs);

        if (coordinateTransform != null && reverseCoordinateTransform != null) {
            try {
                Geometry bufferPoly = transformer.transformPoint(pointGeometry, coordinateTransform);
                // 72 is the number of segments per quarter circle, so the circle has 288 edges.
                bufferPoly = bufferPoly.buffer(radiusInMeters, 72);
                bufferPoly = transformer.transformPoint(bufferPoly, reverseCoordinateTransform);
                // A missing transform, a failed transform or a result other than a Polygon all
                // yield null, and the cursor then skips the checkpoint.
                if (bufferPoly instanceof Polygon)
                    return (Polygon) bufferPoly;
            } catch (TransformException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Key for the tile cache, recognised by accepts through the same prefix; it differs from the
     * plain syncId keys of the static maps.
     */
    public String checkpointKey(PatrolCheckpoint p) {
        return new StringBuilder().append("EntityPatrolCheckPoint:").append(p.syncId).toString();
    }

    /**
     * The permission is checked once here, so a change in it is seen only when the context is set
     * again; the result decides whether start listens for location.
     */
    @Override
    public void setApiImplContext(ApiImplContext ctx) {
        apiContext = ctx;
        // cache permission check result once context is available
        faceRecordsGranted = hasPermission(
                "patrolCheckpointFaceRecords", AuthChecker.HttpMethod.POST);
    }

    /**
     * Called when a checkpoint boundary is crossed; the message is chosen from the state before
     * the crossing (inside means this is a leave), and recordCheckpointVisit flips that state
     * afterwards. Without a checker no message is sent, but the record is still stored.
     */
    public void onNearCheckpoint(PatrolCheckpoint cp, Location location) {
        AuthRequestInfo zone = getZone();
        if (zone == null) return;

        ResourceChecker checker = apiContext.getApi(ResourceChecker.class);
        if (null != checker) {
            Boolean isIn;
            synchronized (checkpointInside) {
                isIn = checkpointInside.get(cp.syncId.toString());
            }

            String message = (isIn != null && isIn)
                    ? apiContext.getString(R.string.map_patrol_check_point_out)
                    : apiContext.getString(R.string.map_patrol_check_point_in);
            checker.check("app_my_patrol_check_point", message);
        }
        recordCheckpointVisit(cp, location);
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6378.137 km, rounded to whole metres;
     * two points 0.001 degree of latitude apart give 0.0000174533 rad times 6378137 m, about
     * 111.3, returned as 111.
     */
    public double distanceMeters(double lon1, double lat1, double lon2, double lat2) {
        double R = 6378.137, a = 0;

        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);
        lon1 = Math.toRadians(lon1);
        lon2 = Math.toRadians(lon2);
        a = Math.pow(Math.sin((lat1 - lat2) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon1 - lon2) / 2), 2);
        a = 2 * Math.asin(Math.sqrt(a)) * R * 1000;
        return Math.round(a);
    }

    /**
     * Runs while holding the checkpointsByKey lock, so onNearCheckpoint and any recording happen
     * inside it; checkpoints absent from that map are never checked.
     */
    private void checkNearbyCheckpoints(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        synchronized (checkpointsByKey) {
            Iterator<String> keys = checkpointsByKey.keySet().iterator();
            while (keys.hasNext()) {
                // 使用next方法得到被遍历集合中下一个元素
                String key = keys.next();
                PatrolCheckpoint cp = checkpointsByKey.get(key);
                assert cp != null;
                double checkpointLongitude = cp.geometry.getX();
                double checkpointLatitude = cp.geometry.getY();
                Boolean isInside;
                synchronized (checkpointInside) {
                    isInside = checkpointInside.get(key);
                }
                // Checkpoints with no loaded state are skipped, so recordCheckpointVisit never has
                // to guess a direction; so are checkpoints without a buffer.
                if (isInside == null || cp.getDistance() == null) {
                    continue;
                }
                double distance = distanceMeters(checkpointLongitude,
                        checkpointLatitude,
                        longitude,
                        latitude);
                // leaving is only reported 100 m beyond the radius
                if (isInside) {
                    if (distance - cp.getDistance() > 100) {
                        onNearCheckpoint(cp, location);
                    }
                } else {
                    // With a 50 m radius, a fix 50 m away enters; once inside, leaving needs more
                    // than 150 m, so fixes between 50 and 150 m change nothing in either state.
                    if (distance <= cp.getDistance()) {
                        onNearCheckpoint(cp, location);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds one checkpoint's state from today's stored records: the number of enter records
     * becomes its count and the last record's enter flag its inside state. Records enter, leave,
     * enter give count 2 and inside true; no records give 0 and false. When no record store
     * resolves, nothing is stored and the checkpoint stays out of checkpointsByKey, so proximity
     * checks skip it.
     */
    private void refreshCheckpointStatus(PatrolCheckpoint cp) {
        String key = cp.syncId.toString();
        EntityStore<PatrolCheckpointRecord> rs = getRecords();
        if (rs == null) {
            return;
        }
        Timestamp currentTime = new Timestamp(System.currentTimeMillis());
        // The day runs from local midnight to 23:59:59 with zero fractional seconds, built from
        // the current time's year, month and day fields.
        Timestamp s = new Timestamp(currentTime.getYear(),
                currentTime.getMonth(),
                currentTime.getDate(),
                0, 0, 0, 0);
        Timestamp e = new Timestamp(currentTime.getYear(),
                currentTime.getMonth(),
                currentTime.getDate(),
                23, 59, 59, 0);
        Query q = apiContext.getService(Query.class);
        q = q.and("checkpoint",
                Query.Condition.Operator.EQ,
                cp.syncId);
        q = q.and("timestamp",
                Query.Condition.Operator.GTE,
                s);
        q = q.and("timestamp",
                Query.Condition.Operator.LTE,
                e);
        // Ascending order makes the last record read the most recent one, which then sets the
        // inside state.
        q = q.orderBy("timestamp", Query.Order.Direction.ASC);

        AuthRequestInfo zone = getZone();

        if (zone != null)
            q.and("signature",
                    Query.Condition.Operator.EQ,
                    zone.getUserId());
        Iterator<PatrolCheckpointRecord> records = rs.get(q);
        int count = 0;
        boolean isInside = false;
        while (records.hasNext()) {
            PatrolCheckpointRecord r = records.next();
            isInside = r.isEnter();
            if (isInside) {
                count++;
            }
        }

        // Each map is locked on its own, so a reader may briefly see the new count before the new
        // inside state or checkpoint.
        synchronized (checkpointCounts) {
            checkpointCounts.put(key, count);
        }

        synchronized (checkpointInside) {
            checkpointInside.put(key, isInside);
        }

        synchronized (checkpointsByKey) {
            checkpointsByKey.put(key, cp);
        }
    }

    /**
     * Stores a record for one crossing: the enter flag is the opposite of the current inside
     * state, which is flipped in the same locked step so two crossings cannot both read the old
     * state. Does nothing without a zone, context, record store or loaded inside state.
     */
    private void recordCheckpointVisit(PatrolCheckpoint cp, Location location) {
        AuthRequestInfo zone = getZone();
        EntityStore<PatrolCheckpointRecord> records = getRecords();
        if (zone == null) {
            return;
        }

        if (apiContext == null) {
            return;
        }

        if (records == null) {
            return;
        }
        PatrolCheckpointRecord record = records.newEntity();

        record.initWithDefaults(apiContext, zone);
        Boolean isInside;
        String key = cp.syncId.toString();
        synchronized (checkpointInside) {
            isInside = checkpointInside.get(key);

            if (isInside == null) {
                return;
            }

            record.setEnter(!isInside);
            checkpointInside.put(key, !isInside);
        }
        // The record's point is the fix location, built in longitude then latitude order with the
        // location service's spatial reference.
        record.theGeom = apiContext.getApi(LocationService.class).getSpatialReference()
                .createPoint(new Coordinate(location.getLongitude(), location.getLatitude()));
        record.setLabel(cp.name);
        record.setCheckpoint(cp.syncId);
        // Only enters raise the count, matching refreshCheckpointStatus, which counts only enter
        // records.
        if (record.isEnter()) {
            synchronized (checkpointCounts) {
                Integer i = checkpointCounts.get(key);
                if (i == null) {
                    i = 1;
                } else {
                    ++i;
                }
                checkpointCounts.put(key, i);
            }
        }

        // A positive id means the insert succeeded; only then is the overlay redrawn and, for an
        // enter, a sync task queued.
        long id = records.insert(record);
        record.id = id;

        if (id > 0) {
            pushCheckpoint(cp);
        }
        if (id > 0 && record.isEnter()) {
            SyncRecordStore model = getModel();
            if (model == null) {
                return;
            }
            try {
                // Only enter records get a POST sync task; its id is written back to the stored
                // record's syncTaskId column.
                record.syncTaskId = model.insert("patrolCheckpointRecords", null, null, HttpClient.HttpMethod2.POST, "patrolCheckpointRecords", id);
                records.update(record, "syncTaskId");
            } catch (SQLException ex) {
                // A failure here is reported only in debug mode; the local record stays stored
                // without a task id.
                if (apiContext.isDebugEnabled()) {
                    apiContext.debug(ex);
                }
            }
        }
    }

    /**
     * Hands the checkpoint to the current render task's producer so its circle and label can be
     * redrawn; does nothing while no task is set.
     */
    private void pushCheckpoint(PatrolCheckpoint cp) {
        Holder holder = getOverlayHolder(this);
        ProducerTask task;
        synchronized (holder) {
            task = (ProducerTask) getRenderHolder(this).get();
        }
        if (task == null) {
            return;
        }
        task.producer.add(cp);
    }

    /**
     * Attaching registers for preference changes once; detaching unregisters and drops the
     * reference. apiContext must already be set, since the visibility read uses it, and clearing
     * dirty makes the next newProducer reload from the store.
     */
    @Override
    public void setMap(MapController map) {
        this.map = map;
        synchronized (enabled) {
            enabled.set(isOverlayVisible(apiContext));
        }
        if (map != null) {
            if (preferences == null) {
                preferences = PreferenceManager.getDefaultSharedPreferences(apiContext.getContext());
                preferences.registerOnSharedPreferenceChangeListener(this);
            }
        } else {
            if (preferences != null) {
                preferences.unregisterOnSharedPreferenceChangeListener(this);
                preferences = null;
            }
        }
        dirty = false;
    }

    /**
     * One drawing pass identified by its timestamp: each hasMore call draws the next checkpoint,
     * and add also serves pushCheckpoint for later redraws.
     */
    public class CheckpointOverlayCursor extends BaseProducer {
        public final Iterator<PatrolCheckpoint> iterator;

        public CheckpointOverlayCursor(ApiImplContext context,
                                       Iterator<PatrolCheckpoint> cursor,
                                       TileCache cache,
                                       Projection2 projection,
                                       long timeStamp) {
            super(context, cache, projection, timeStamp);
            iterator = cursor;
        }

        /**
         * Builds or updates the cached overlays for one checkpoint under its prefixed key: the
         * circle sits at key 0, the label at key 1, and replaced ones are parked at keys 2 and 3.
         */
        @Override
        public <T> void add(T item) {
            synchronized (enabled) {
                if (!enabled.get()) {
                    return;
                }
            }
            if (item instanceof PatrolCheckpoint) {
                PatrolCheckpoint cp = (PatrolCheckpoint) item;
                String key = checkpointKey(cp);
                SparseArray<RecyclableItem> items = cache.out(key);
                if (items == null) {
                    // A checkpoint without a distance, or whose buffer cannot be built, is not
                    // drawn at all.
                    Polygon polygonGeometry = cp.getDistance() == null ? null
                            : projectedBuffer(CheckpointMapOverlayProducer.this, cp.geometry, cp.getDistance());
                    if (polygonGeometry == null) {
                        return;
                    }
                    String cpLabel = cp.name;
                    // Labels over 8 characters keep the first 7 plus an ellipsis, so "North Gate
                    // East" becomes "North G...".
                    int max = 8;
                    if (cpLabel.length() > max) {
                        cpLabel = cpLabel.substring(0, max - 1) + "...";
                    }

                    items = new SparseArray<>();
                    Integer count;
                    synchronized (checkpointCounts) {
                        count = checkpointCounts.get(cp.syncId.toString());
                    }
                    // add attendance circle
                    items.append(0, new CheckpointCircleOverlay(polygonGeometry,
                            projection,
                            timestamp,
                            count != null && count > 0));
                    // add attendance label
                    items.append(1, new CheckpointLabelOverlay(polygonGeometry.getCentroid(),
                            cpLabel,
                            count,
                            projection,
                            timestamp));
                    // The circle colour comes from count > 0, so green means at least one enter
                    // today, not that the user is inside now.
                    cache.put(key, items);
                    flushItems(items);
                } else {
                    // A cached entry has both items retagged with this pass's timestamp, and an
                    // item is replaced only when its state moved forward.
                    RecyclableItem item1 = items.valueAt(0);

                    item1.setId(timestamp);
                    Integer count;
                    synchronized (checkpointCounts) {
                        count = checkpointCounts.get(cp.syncId.toString());
                    }
                    if (item1 instanceof CheckpointCircleOverlay) {
                        CheckpointCircleOverlay circleOverlay = (CheckpointCircleOverlay) item1;
                        if (!circleOverlay.isInside() && count != null && count > 0) {
                            // SparseArray.append with a key not above the largest key acts like
                            // put, so this replaces slot 0 while the old circle is recycled and
                            // kept at key 2. Only a red to green change does this; a count falling
                            // to zero leaves the circle green.
                            items.append(0, new CheckpointCircleOverlay(circleOverlay.position,
                                    projection,
                                    timestamp,
                                    true));
                            circleOverlay.recycle();
                            items.append(2, circleOverlay);
                        }
                    }
                    RecyclableItem item2 = items.valueAt(1);
                    item2.setId(timestamp);

                    if (item2 instanceof CheckpointLabelOverlay) {
                        CheckpointLabelOverlay textOverlay = (CheckpointLabelOverlay) item2;
                        // The label is rebuilt only when the count grew; getCount turns a null
                        // stored count into 0, so the comparison holds.
                        if (count != null && textOverlay.getCount() < count) {
                            items.append(1, new CheckpointLabelOverlay(textOverlay.position,
                                    textOverlay.getLabelText(),
                                    count,
                                    projection,
                                    timestamp));
                            textOverlay.recycle();
                            items.append(3, textOverlay);
                        }
                    }
                    cache.put(key, items);
                    flushItems(items);
                }
            }
        }

        /**
         * Claims exactly the cache keys produced by checkpointKey.
         */
        @Override
        public boolean accepts(Object key) {
            if (key instanceof String) {
                return ((String) key).startsWith("EntityPatrolCheckPoint:");
            }
            return false;
        }

        /**
         * Returns true when nothing is left to draw (no iterator, overlay off or iterator
         * exhausted) and false after drawing one checkpoint.
         */
        @Override
        public boolean hasMore() {
            if (iterator == null) {
                return true;
            }
            synchronized (enabled) {
                if (!enabled.get()) {
                    return true;
                }
            }
            if (!iterator.hasNext()) {
                // dirty is set only if this pass is still the current render task, so an outdated
                // pass finishing late cannot stop a needed reload.
                synchronized (getOverlayHolder(CheckpointMapOverlayProducer.this)) {
                    ProducerTask task = (ProducerTask) getRenderHolder(CheckpointMapOverlayProducer.this).get();
                    if (task != null && task.timestamp == timestamp) {
                        dirty = true;
                    }
                }
                return true;
            }
            add(iterator.next());
            return false;
        }
    }

    /**
     * Shows the label, a colon and the count, with a null count shown as 0, for example "Gate A:
     * 2".
     */
    public static class CheckpointLabelOverlay extends AbstractTextOverlay {
        public final Integer count;
        public final String labelText;

        public CheckpointLabelOverlay(Point center, String label,
                                      Integer count,
                                      Projection2 projection,
                                      long timeStamp) {
            super(center, new StringBuilder()
                    .append(label)
                    .append(": ")
                    .append(count == null ? 0 : count)
                    .toString(), projection, timeStamp);
            this.count = count;
            this.labelText = label;
        }

        public String getLabelText() {
            return labelText;
        }

        /**
         * Never null, which the cursor relies on when comparing with the newest count.
         */
        public Integer getCount() {
            return count == null ? 0 : count;
        }

        @Override
        public int getAlignY() {
            return 2;
        }

        @Override
        public int getFontSize() {
            return 30;
        }
    }

    /**
     * Ring whose stroke is green when inside is true and red otherwise, including when inside is
     * null.
     */
    public static class CheckpointCircleOverlay extends CircleOverlay {
        public final Boolean inside;

        public CheckpointCircleOverlay(Polygon geometry,
                                       Projection2 projection,
                                       long timeStamp, Boolean inside) {
            super(geometry, projection, timeStamp);
            this.inside = inside;
        }

        public boolean isInside() {
            return inside != null && inside;
        }

        @Override
        public int getStrokeColor() {
            if (isInside()) {
                return Color.GREEN;
            } else {
                return Color.RED;
            }
        }

        @Override
        public int getFillColor() {
            // Alpha 0 leaves the fill fully transparent, so only the stroke shows.
            return Color.argb(0, 255, 255, 255);
        }

        @Override
        public float getStrokeWidth() {
            return 3.0f;
        }
    }

    /**
     * Grants access when no AuthChecker can be found; otherwise only a GRANTED result counts. The
     * checker is looked up once and kept.
     */
    public boolean hasPermission(String featureType, AuthChecker.HttpMethod method) {
        if (permissionManager == null && apiContext != null) {
            permissionManager = apiContext.getApi(AuthChecker.class);
        }
        return permissionManager == null
                || AuthChecker.AuthResult.GRANTED.equals(
                permissionManager.authorize(featureType, method));
    }
    /**
     * Checks the cache, resolves the ranger store outside the lock, then checks again under the
     * lock so concurrent callers keep one ranger. Returns null without a store or zone; a lookup
     * that finds nothing leaves the cache empty, so the next call queries again.
     */
    public PatrolRanger loadSyncState() {
        synchronized (syncState) {
            PatrolRanger prs = syncState.get();
            if (prs != null) {
                return prs;
            }
        }
        AuthManager origin = getProject();
        Uri homeUri = origin != null ? origin.getRedirectUri() : null;
        AuthRequestInfo zone = apiContext != null ? getZone() : null;
        StoreProvider dp = homeUri != null ? apiContext.getApi(StoreProvider.class) : null;
        EntityStore<PatrolRanger> store = dp != null ? dp.getStore(homeUri, PatrolRanger.class) : null;
        synchronized (syncState) {
            PatrolRanger prs = syncState.get();
            if (prs == null) {
                if (store == null || zone == null) {
                    return null;
                }
                // The ranger is the one whose syncId equals the signed-in user's id.
                prs = store.findBy("syncId",
                        zone.getUserId());
                syncState.set(prs);
                return prs;
            } else {
                return prs;
            }
        }
    }
    public EntityStore<PatrolCheckpointRecord> getRecords() {
        return resolveSource(recordsHolder, PatrolCheckpointRecord.class);
    }

    /**
     * Runs proximity checks only when more than 5000 ms have passed since the last one: with one
     * fix per second, a check runs on every sixth fix.
     */
    public void onLocationUpdate(Location location) {
        long currentTime = System.currentTimeMillis();
        long intervalMs = 5000L;
        if (currentTime - lastLocationTime > intervalMs) {
            checkNearbyCheckpoints(location);
            lastLocationTime = currentTime;
        }
    }

    /**
     * Reacts only to the visibility key, defaulting to the current flag so a removed key changes
     * nothing. Turning on calls start; turning off recycles and then clears all three static maps
     * outside the enabled lock.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("ShowPatrolCheckPointInMapper".equals(key)) {
            boolean disabled = false;
            synchronized (enabled) {
                boolean newValue = sharedPreferences.getBoolean(key, enabled.get());
                if (newValue != enabled.get()) {
                    dirty = false;
                    enabled.set(newValue);
                    if (newValue) {
                        start();
                    } else {
                        dirty = false;
                        recycle();
                        disabled = true;
                    }
                }
            }
            if (disabled) {
                synchronized (checkpointsByKey) {
                    checkpointsByKey.clear();
                }
                synchronized (checkpointCounts) {
                    checkpointCounts.clear();
                }
                synchronized (checkpointInside) {
                    checkpointInside.clear();
                }
            }
        }
    }

    /**
     * Stops location listening along with the inherited recycle, leaving the listener in its
     * holder for start to reuse.
     */
    @Override
    public void recycle() {
        super.recycle();
        final LocationListenerBase locationListener;
        synchronized (locationListenerHolder) {
            locationListener = (LocationListenerBase) locationListenerHolder.get();
        }

        if (locationListener != null && locationListener.isListening()) {
            locationListener.stop();
        }
    }

    /**
     * Creates the location listener once and, while face-record permission is not granted, starts
     * it with the arguments 1L and 1f; an IllegalStateException from starting is ignored, so the
     * overlay still draws without proximity checks.
     */
    @Override
    public void start() {
        super.start();
        LocationListenerBase listener;
        synchronized (locationListenerHolder) {
            listener = (LocationListenerBase) locationListenerHolder.get();
            if (listener == null) {
                listener = new LocationListenerBase() {
                    @Override
                    public void onLocation(Location location, boolean providerEnabled, boolean complete) {
                        super.onLocation(location, providerEnabled, complete);
                        // The permission flag is read on every fix, so after a grant the fixes are
                        // no longer forwarded even though the listener keeps running.
                        if (!faceRecordsGranted) {
                            onLocationUpdate(location);
                        }
                    }
                };
                locationListenerHolder.set(listener);
            }
        }
        if (!faceRecordsGranted) {
            try {
                if (!listener.isListening()) {
                    listener.startWithInterval(apiContext, 1L, 1f);
                }
            } catch (IllegalStateException ignored) {

            }
        }
    }

}
