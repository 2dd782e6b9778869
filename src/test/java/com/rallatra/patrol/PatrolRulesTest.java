package com.rallatra.patrol;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.apps.lifecycle.LocationProvider;
import com.eldatec.aars.gnss.AmapLocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the patrol jobs rest on: the fix filter, region entry/exit and the checkpoint buffer. */
@RunWith(RobolectricTestRunner.class)
public class PatrolRulesTest {
    private static final GeometryFactory GF = new GeometryFactory();

    private static Location at(double lon, double lat, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setAccuracy(5);
        l.setTime(time);
        return l;
    }

    @Test
    public void fixesTooCloseOrTooSoonAreDropped() {
        List<Location> got = new ArrayList<>();
        // the patrol collector listens with mobile.location.frequency (3 s) and mobile.location.min.length (10 m)
        LocationProvider.ThrottledListener filter = new LocationProvider.ThrottledListener((l, q, d) -> got.add(l), null, 3000, 10);
        filter.onLocation(at(116.35, 39.95, 0), true, false);
        filter.onLocation(at(116.35005, 39.95, 5000), true, false);   // about 4 m on
        filter.onLocation(at(116.3503, 39.95, 1000), true, false);    // 26 m on, but 1 s later
        filter.onLocation(at(116.3503, 39.95, 6000), true, false);    // 26 m on, 6 s later
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
        assertEquals(6000, got.get(1).getTime());
    }

    @Test
    public void fixesLessAccurateThanTheSettingAreNotKept() {
        com.dranotix.android.SiteLogin.filesOnDevice();
        List<Boolean> active = new ArrayList<>();
        AmapLocationProvider locator = new AmapLocationProvider(RuntimeEnvironment.getApplication()) {
            @Override
            public void onLocationUpdate(Location location, boolean trusted, boolean qualified) {
                active.add(trusted);
            }
        };
        locator.setThreshold(10); // LocationProvider hands it mobile.location.accuracy
        Location poor = at(116.3503, 39.95, 6000);
        poor.setAccuracy(50);
        locator.onLocationChanged(at(116.35, 39.95, 0));
        locator.onLocationChanged(poor);
        assertEquals(List.of(true, false), active);
        assertNull(new PatrolLocationCollector().collect(poor, false, false, null)); // the collector keeps active fixes only
    }

    @Test
    public void regionEntryAndExitFollowTheFixes() {
        List<Boolean> enters = new ArrayList<>();
        PatrolRegionRecorder recorder = new PatrolRegionRecorder() {
            @Override
            public void addRecord(PatrolRegion region, Geometry location, boolean isEnter) {
                enters.add(isEnter);
            }
        };
        PatrolRegion region = new PatrolRegion();
        region.geometry = GF.createPolygon(new Coordinate[]{new Coordinate(116.3, 39.9), new Coordinate(116.4, 39.9),
                new Coordinate(116.4, 40.0), new Coordinate(116.3, 40.0), new Coordinate(116.3, 39.9)});
        recorder.updateRegionState(region, GF.createPoint(new Coordinate(116.35, 39.95)));
        recorder.updateRegionState(region, GF.createPoint(new Coordinate(116.45, 39.95)));
        assertEquals(List.of(true, false), enters);
    }

    @Test
    public void checkpointIsEnteredInsideItsBufferAndLeftOnly100mBeyond() {
        List<Location> near = new ArrayList<>();
        CheckpointMapOverlayProducer producer = new CheckpointMapOverlayProducer() {
            @Override
            public void onNearCheckpoint(PatrolCheckpoint cp, Location location) {
                near.add(location);
            }
        };
        PatrolCheckpoint cp = new PatrolCheckpoint();
        cp.syncId = java.util.UUID.randomUUID();
        cp.geometry = GF.createPoint(new Coordinate(116.35, 39.95));
        cp.setDistance(50.0);
        String key = cp.syncId.toString();
        CheckpointMapOverlayProducer.checkpointsByKey.put(key, cp);
        CheckpointMapOverlayProducer.checkpointInside.put(key, false);
        double[] lons = {116.3508, 116.3505};   // about 68 m and 43 m east
        for (double lon : lons) {
            producer.lastLocationTime = 0;
            producer.onLocationUpdate(at(lon, 39.95, 0));
        }
        assertEquals(1, near.size());
        assertEquals(116.3505, near.get(0).getLongitude(), 1e-9);
        CheckpointMapOverlayProducer.checkpointInside.put(key, true);
        for (double lon : new double[]{116.3515, 116.3520}) {  // about 128 m (within buffer + 100) and 171 m
            producer.lastLocationTime = 0;
            producer.onLocationUpdate(at(lon, 39.95, 0));
        }
        assertEquals(2, near.size());
        assertEquals(116.3520, near.get(1).getLongitude(), 1e-9);
        CheckpointMapOverlayProducer.checkpointsByKey.remove(key);
        CheckpointMapOverlayProducer.checkpointInside.remove(key);
    }

    @Test
    public void aCheckInAtSundayMidnightCountsInOneWeekOnly() {
        Timestamp sunday = new Timestamp(126, 11, 20, 0, 0, 0, 0); // Sunday 20 December 2026, 00:00
        Timestamp[] week = PatrolCheckpoint.CheckpointTimeWindow.rangeOf(PatrolCheckpoint.CheckpointTimeWindow.WEEK, sunday);
        Timestamp[] weekBefore = PatrolCheckpoint.CheckpointTimeWindow.rangeOf(PatrolCheckpoint.CheckpointTimeWindow.WEEK,
                new Timestamp(sunday.getTime() - 1000));
        assertEquals(sunday, week[0]);
        // the record list takes a week's check-ins with timestamp >= start and <= end
        assertTrue(weekBefore[1] + " is not before " + sunday, weekBefore[1].before(sunday));
    }
}
