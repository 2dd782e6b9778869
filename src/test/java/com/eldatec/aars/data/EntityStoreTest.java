package com.eldatec.aars.data;

import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextHolder;
import com.apps.lifecycle.DatabaseResolver;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.SyncRecordStore;
import com.dranotix.android.MainApplication;
import com.eldatec.aars.gnss.TrackPoint;
import com.eldatec.aars.hateoas.SyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.InvalidParameterException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import static org.junit.Assert.*;

/** The local store: rows go through the content provider into SpatiaLite and come back; uploads queue in sync_task. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class EntityStoreTest {
    private ApiImplContext api;
    private EntityStore<TrackPoint> points;
    private GeometryFactory geometries;
    private final UUID track = UUID.randomUUID();

    @Before
    public void setUp() {
        api = ((ApiImplContextHolder) RuntimeEnvironment.getApplication()).getApiImplContext();
        Uri uri = api.getApi(DatabaseResolver.class).getBaseUri();
        points = api.getApi(StoreProvider.class).getStore(uri, TrackPoint.class);
        geometries = api.getApi(LocationService.class).getSpatialReference();
    }

    private TrackPoint save(double x, double y) {
        TrackPoint p = new TrackPoint();
        p.initialize(api);
        p.setTrack(track);
        p.setTimestamp(new Timestamp(1765700000000L));
        p.setElapsedRealtimeNanos(42L);
        p.setGeom(geometries.createPoint(new Coordinate(x, y, 87.5)));
        p.setAltitude(87.5);
        p.setMode("gps");
        p.id = points.insert(p);
        return p;
    }

    @Test
    public void savedEntityReadsBackEqualWithItsGeometry() {
        TrackPoint saved = save(116.391, 39.907);
        TrackPoint back = points.get(saved.id);
        assertNotNull(back);
        assertEquals(saved.track, back.track);
        assertEquals(saved.timestamp, back.timestamp);
        assertEquals(saved.elapsedRealtimeNanos, back.elapsedRealtimeNanos);
        assertEquals(saved.altitude, back.altitude);
        assertEquals(saved.mode, back.mode);
        assertTrue(back.geom + "", saved.geom.equalsExact(back.geom));
        assertEquals(87.5, back.geom.getCoordinate().getZ(), 0);
    }

    @Test
    public void withinQuerySelectsTheRowsInsideTheArea() {
        long inside1 = save(116.1, 39.1).id, inside2 = save(116.8, 39.6).id;
        save(117.5, 39.5);
        Query query = api.getService(Query.class)
                .and("track", Query.Condition.Operator.EQ, track.toString())
                .and("theGeom", Query.Condition.Operator.WITHIN, geometries.toGeometry(
                        new org.locationtech.jts.geom.Envelope(116, 117, 39, 40)));
        Set<Long> found = new HashSet<>();
        for (Iterator<TrackPoint> it = points.get(query); it.hasNext(); ) found.add(it.next().id);
        assertEquals(new HashSet<>(java.util.Arrays.asList(inside1, inside2)), found);
    }

    @Test
    public void uploadIsQueuedAfterTheTasksItDependsOn() {
        SyncRecordStore queue = api.getApi(RecordStoreFactory.class).getRecordStore(points.getBaseUri());
        long first = queue.insert("tracks", null, null, HttpClient.HttpMethod2.POST, "trackPoints", save(116, 39).id);
        long record = save(116.5, 39.5).id;
        long task = queue.insert("tracks", null, Collections.singletonList(first), HttpClient.HttpMethod2.POST, "trackPoints", record);
        assertTrue(task > first);
        assertEquals(Collections.singletonList(first), ((SyncTask) queue.get(task)).dependencies);
        assertTrue(queue.query("trackPoints", record).hasNext());
        // one upload per row: a second POST of the same row is refused
        assertThrows(InvalidParameterException.class,
                () -> queue.insert("tracks", null, null, HttpClient.HttpMethod2.POST, "trackPoints", record));
    }
}
