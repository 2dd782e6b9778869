/*
 * Draws recorded GNSS tracks on the map as red polylines and keeps the newest part of the line
 * following the live position. A producer task built in newProducer first replays the last 24
 * hours of stored track points, one per call, through processPoints into the lines list, starting
 * a new line whenever the track id changes. After start registers the observers, live recorder
 * points and locations arrive through TrackPointTask.add into pendingLines and the pendingLine
 * connector. lastTime marks the first live point so replay stops where live data begins, and stop
 * unregisters both observers and resets the shared state.
 */
package com.eldatec.aars.gnss;

import android.graphics.Color;
import android.location.Location;
import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ArrayPolyline;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.BaseMapProducer;
import org.locationtech.jts.geom.Coordinate;
import com.apps.lifecycle.DatabaseResolver;
import com.apps.lifecycle.EntityStore;
import org.locationtech.jts.geom.GeometryFactory;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.LegacyListenerAdapter;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.MapController;
import com.apps.lifecycle.MapLifecycle;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.Projection2;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.RouteRecorder;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.TileCache;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

/**
 * 轨迹图层
 */
@MenuButtonInfo(api = MapLifecycle.class)
public class TrackLayer extends BaseMapProducer {

    /**
     * 定位服务
     */
    public LocationService locator;

    /**
     * 轨迹记录服务
     */
    public RouteRecorder trackRecorder;

    /**
     * 状态观察者
     */
    public RouteRecorder.RouteListener statusObserver;

    /**
     * 位置观察者
     */
    public LocationService.Listener locationObserver;

    /**
     * 最新的开始加载的位置时间戳
     */
    public final Holder<Long> lastTime = new Holder<>();

    /**
     * 位置游标
     */
    public final Holder<TrackPointTask> cursorRef = new Holder<>();

    /**
     * 未绘制的线集
     */
    public final Vector<TrackLine> lines = new Vector<>();

    /**
     * 等待绘制的单一线
     */
    public final Holder<TrackLine> currentLine = new Holder<>();

    /**
     * 未绘制的线集
     */
    public final Vector<TrackLine> pendingLines = new Vector<>();

    /**
     * 等待绘制的位置标注
     */
    public final Holder<TrackLine> pendingLine = new Holder<>();

    /**
     * 批处理中上一个轨迹点
     */
    public TrackPoint pendingPoint;

    /**
     * 轨迹点存储
     */
    public EntityStore<TrackPoint> pointStore;


    /**
     * Resolves the location and recording services and picks the store that track points are read
     * from: the AuthManager redirect URI when an AuthManager exists and returns one, otherwise the
     * DatabaseResolver base URI.
     */
    @Override
    public void setApiImplContext(ApiImplContext apiContext) {
        this.apiContext = apiContext;
        locator = apiContext.getApi(LocationService.class);
        trackRecorder = apiContext.getApi(RouteRecorder.class);

        StoreProvider provider = this.apiContext.getApi(StoreProvider.class);
        Uri baseUri = null;
        AuthManager authManager = apiContext.getApi(AuthManager.class);
        if(authManager != null) {
            baseUri = authManager.getRedirectUri();
        }
        if(baseUri != null) {
            pointStore = provider.getStore(baseUri, TrackPoint.class);
        }else {
            pointStore = provider.getStore(apiContext.getApi(DatabaseResolver.class).getBaseUri(), TrackPoint.class);
        }
    }

    @Override
    public void setMap(MapController map) {
        this.map = map;
    }

    /**
     * Returns the single shared TrackPointTask, creating it on first call from a query of points
     * newer than 24 hours before locator.now(), in ascending time order. The cursor is checked
     * under the cursorRef lock, the query runs outside it, and the check is repeated before
     * storing, so two racing callers both end up with the first stored task and the later iterator
     * is dropped. Returns null when the context or store is missing or the query throws, so a
     * later call tries again.
     */
    @Override
    public TrackPointTask newProducer(ApiImplContext context, TileCache cache, Projection2 projection, long timestamp) {
        long startTime;
        synchronized (cursorRef) {
            TrackPointTask cursor = cursorRef.get();
            if (cursor != null) {
                return cursor;
            }else {
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; with locator.now() at 100,000,000
                // the query keeps points with timestamps after 13,600,000.
                startTime = locator.now() - 24 * 60 * 60 * 1000;
            }
        }
        if (apiContext == null || pointStore == null) {
            return null;
        }
        Query query = apiContext.getService(Query.class);
        query = query.and("timestamp", Query.Condition.Operator.GT,startTime);
        query = query.orderBy("timestamp", Query.Order.Direction.ASC);
        Iterator<TrackPoint> points;
        try {
            points = pointStore.get(query);
        } catch (Exception e) {
            return null;
        }
        TrackPointTask task = new TrackPointTask(context, points, cache, projection, timestamp);
        synchronized (cursorRef) {
            if (cursorRef.get() != null) {
                return cursorRef.get();
            }
            cursorRef.set(task);
        }
        return task;
    }

    /**
     * 将新的定位点分段记录到缓存
     */
    public void appendPoint(TrackPoint preTrackPoint, TrackPoint currentTrackPoint, TileCache cache, Projection2 projection, long timestamp) {
        // Adds one replayed point to the last line in lines. When the previous point belongs to
        // another track, the open line is flushed to the cache and a fresh red line is begun, so
        // separate recordings are not joined; isDifferentTrack gives false for a null previous
        // point, so the first point of a batch just extends or starts a line.
        boolean isDiffTrack = isDifferentTrack(preTrackPoint, currentTrackPoint);
        Coordinate currentPt = currentTrackPoint.geom.getCoordinate();

        boolean newSegment = false;
        TrackLine currentLine = null;
        synchronized (lines) {
            if (!lines.isEmpty()) {
                currentLine = lines.lastElement();
            }
            if (currentLine == null || isDiffTrack) {
                if (currentLine != null) {
                    cache.addItems(Collections.singleton(currentLine));
                }
                currentLine = new TrackLine(locator.getSpatialReference(), 200, projection, timestamp);
                currentLine.setColor(Color.RED);
                lines.add(currentLine);
            }
            boolean lineAdd = currentLine.addPoint(currentPt);

            // When addPoint refuses the coordinate, the refused line is flushed, trimLines may
            // drop the oldest line, and a new line starts with the old line's last coordinate
            // followed by the new one, so consecutive segments share an end point and the drawn
            // track shows no gap.
            if (!lineAdd) {
                Coordinate lastCoordinate = currentLine.getPoint(currentLine.size() - 1);
                trimLines(lines, cache);
                cache.addItems(Collections.singleton(currentLine));
                currentLine = new TrackLine(locator.getSpatialReference(), 200, projection, timestamp);
                currentLine.setColor(Color.RED);
                currentLine.addPoint(lastCoordinate);
                currentLine.addPoint(currentPt);
                lines.add(currentLine);
                newSegment = true;
            }
        }
        if (newSegment) {
            extendLine(cache, projection, timestamp, currentTrackPoint, null);
        }
    }


    /**
     * Maintains a two-point connector kept in the currentLine holder (the local variable of the
     * same name shadows the field): point 0 takes the previous coordinate and point 1 the current
     * one. Returns at once when either point is null. The connector is made transparent when the
     * two points belong to different tracks, so nothing is drawn across the jump between
     * recordings, and red otherwise.
     */
    public void extendLine(TileCache cache, Projection2 projection, long timestamp, TrackPoint preTrackPoint, TrackPoint currentTrackPoint) {
        if(preTrackPoint == null || currentTrackPoint == null) {
            return;
        }
        boolean isDiffTrack = isDifferentTrack(preTrackPoint, currentTrackPoint);
        Coordinate preCoordinate = preTrackPoint.geom.getCoordinate();
        Coordinate currentCoordinatec = currentTrackPoint.geom.getCoordinate();
        TrackLine currentLine;
        synchronized (this.currentLine) {
            currentLine = this.currentLine.get();
            if (currentLine == null) {
                currentLine = new TrackLine(locator.getSpatialReference(), 200, projection, timestamp);
                this.currentLine.set(currentLine);
            }
            if (preCoordinate != null) {
                if (currentLine.size() < 1) {
                    currentLine.addPoint(preCoordinate);
                }else {
                    currentLine.setPoint(0, preCoordinate);
                }
            }
            if (currentCoordinatec != null) {
                // An empty line gets the current coordinate in both slots, so its size reaches 2
                // and later calls can move point 1 with setPoint.
                if (currentLine.size() < 1) {
                    currentLine.addPoint(currentCoordinatec);
                }
                if (currentLine.size() < 2) {
                    currentLine.addPoint(currentCoordinatec);
                }else {
                    currentLine.setPoint(1, currentCoordinatec);
                }
            }
        }
        if(currentLine.size() >= 2 && (preCoordinate !=null || currentCoordinatec !=null)){
            if(isDiffTrack){
                currentLine.setColor(Color.TRANSPARENT);
            }else {
                currentLine.setColor(Color.RED);
            }
        }
    }

    /**
     * Two points count as different tracks only when both exist and their track UUIDs differ; a
     * null on either side counts as the same track.
     */
    public boolean isDifferentTrack(TrackPoint preTrackPoint, TrackPoint currentTrackPoint) {
        if(preTrackPoint == null || currentTrackPoint == null) {
            return false;
        }
        UUID track = preTrackPoint.track;
        UUID nextTrack = currentTrackPoint.track;
        return !track.equals(nextTrack);
    }

    /**
     * 批量处理点位置
     *
     * @return true=批处理结束
     */
    public boolean processPoints(Iterator<TrackPoint> trackPoints, TileCache cache, Projection2 imgTrans, long timestamp) {
        // Reads one stored point per call and returns true when the batch is over, false while
        // more remain; pendingPoint carries the previous point between calls so appendPoint can
        // compare track ids. A null or exhausted iterator ends the batch at once.
        if (trackPoints == null) {
            return true;
        }
        if (!trackPoints.hasNext()) {
            pendingPoint = null;
            return true;
        }
        TrackPoint trackPointCurrent = trackPoints.next();
        Date pointTime = trackPointCurrent.timestamp;
        // Once a stored point is at or after lastTime, the time of the first live point, the live
        // path already covers it, so the last replayed line is flushed and the batch ends. With
        // lastTime 5000, a stored point at 5000 stops replay while one at 4999 is still drawn.
        // Points without a timestamp skip this check.
        if (pointTime != null) {
            synchronized (lastTime) {
                Long lastTimeValue = lastTime.get();
                if (lastTimeValue != null && pointTime.getTime() >= lastTimeValue) {
                    synchronized (lines) {
                        if (!lines.isEmpty()) {
                            cache.addItems(Collections.singleton(lines.lastElement()));
                        }
                    }
                    return true;
                }
            }
        }
        appendPoint(pendingPoint, trackPointCurrent, cache, imgTrans, timestamp);
        // After the final point the last open line is flushed to the cache, because appendPoint
        // only flushes a line when another one replaces it.
        if (!trackPoints.hasNext()) {
            Coordinate lastCoordinate = null;
            synchronized (lines) {
                if (!lines.isEmpty()) {
                    TrackLine lastLine = lines.lastElement();
                    cache.addItems(Collections.singleton(lastLine));
                    lastCoordinate = lastLine.getPoint(lastLine.size() - 1);
                }
            }
            if(lastCoordinate != null){
                extendLine(cache, imgTrans, timestamp, pendingPoint, null);
            }
            pendingPoint = null;
            return true;
        } else {
            pendingPoint = trackPointCurrent;
            return false;
        }
    }

    /**
     * 当位置更新时更新底部最后一个线段
     */
    public void appendLocation(TileCache cache, Location location) {
        // Moves the far end (point 1) of the pendingLine connector to a live location, built as
        // longitude, latitude, altitude. Locations not newer than the last applied one are
        // ignored, and nothing happens until appendCoordinate has created the connector;
        // lastLocation only advances when a location was applied.
        if (lastLocation != null && lastLocation.getTime() >= location.getTime()) {
            return;
        }
        synchronized (pendingLine) {
            TrackLine line = pendingLine.get();
            if (line == null) {
                return;
            }
            line.setPoint(1, new Coordinate(location.getLongitude(), location.getLatitude(), location.getAltitude()));
            lastLocation = location;
            cache.addItems(Collections.singleton(line));
        }
    }

    /**
     * Sets the near end (point 0) of the connector to the latest recorded coordinate. On first use
     * the connector is created with both points at that coordinate, a zero-length line that
     * appendLocation then stretches toward the live position.
     */
    public void appendCoordinate(TileCache cache, Projection2 projection, long timeStamp,Coordinate coordinate) {
        synchronized (pendingLine) {
            TrackLine line = pendingLine.get();
            if (line == null) {
                line = new TrackLine(locator.getSpatialReference(), 200, projection, timeStamp);
                line.setColor(Color.RED);
                line.addPoint(coordinate);
                line.addPoint(coordinate);
                pendingLine.set(line);
            }else {
                line.setPoint(0, coordinate);
            }
            cache.addItems(Collections.singleton(line));
        }
    }

    /**
     * 清理过程线集
     */
    public void trimLines(Vector<TrackLine> lines, TileCache cache) {
        // Caps the list near 100 lines: at 100 or more, the oldest is removed, recycled and passed
        // to the cache again. With 100 lines one call leaves 99, and the caller then adds its new
        // line to reach 100 again.
        if (lines.size() >= 100) {
            TrackLine metaData = lines.remove(0);
            metaData.recycle();
            cache.addItems(Collections.singleton(metaData));
        }
    }


    /**
     * Registers the recorder listener at most once; being synchronized with unobserveStatus keeps
     * registration and removal from interleaving.
     */
    public synchronized void observeStatus() {
        if (statusObserver != null) {
            return;
        }
        statusObserver = new RouteRecorder.RouteListener() {

            private void forwardPoint(RouteRecorder.TrackPoint trackPoint) {
                ProducerTask producerTask;
                // The producer reference is read under its own lock and used outside it, so that
                // lock is not held while the point is drawn.
                synchronized (producer) {
                    producerTask = producer.get();
                }
                if (producerTask != null) {
                    // Only the first live point sets lastTime; later points leave it unchanged, so
                    // replay in processPoints stops where live data starts.
                    synchronized (lastTime) {
                        Long lastTimeValue = lastTime.get();
                        if (lastTimeValue == null) {
                            lastTime.set(trackPoint.getTime().getTime());
                        }
                    }
                    producerTask.producer.add(trackPoint);
                }
            }

            @Override
            public void onPoint(RouteRecorder.TrackPoint trackPoint) {
                // Work is handed to apiContext.execute, so drawing runs on the context's executor
                // instead of inside the recorder's notify loop.
                apiContext.execute(() -> forwardPoint(trackPoint));
            }

            @Override
            public void onStatus(RouteRecorder.RouteStatus status) {
            }
        };
        trackRecorder.registerObserver(statusObserver);
    }

    public synchronized void unobserveStatus() {
        if (statusObserver != null) {
            trackRecorder.unregisterObserver(statusObserver);
            statusObserver = null;
        }
    }

    /**
     * Registers the location listener at most once, under the same lock as unobserveLocation.
     */
    public synchronized void observeLocation() {
        if (locationObserver != null) {
            return;
        }
        locationObserver = new LocationService.Listener() {
            @Override
            public void onSignalLost() {
            }

            private void forwardLocation(Location location) {
                ProducerTask producerTask;
                synchronized (producer) {
                    producerTask = producer.get();
                }
                if (producerTask != null) {
                    producerTask.producer.add(location);
                }
            }

            @Override
            public void onLocationLegacy(Location location, boolean gnss) {
                // Locations without an accuracy value are dropped before they reach the connector.
                if (!location.hasAccuracy()) {
                    return;
                }
                apiContext.execute(() -> forwardLocation(location));
            }

            @Override
            public void onLocation(Location location, boolean gnss, boolean network) {
                LegacyListenerAdapter.notifyLegacy(this, location, gnss, network);
            }
        };
        locator.registerObserver(locationObserver);
    }

    /**
     * Last live location applied by appendLocation, which reads and writes it to drop locations
     * that are older or equally old.
     */
    public Location lastLocation = null;

    /**
     * Both observers are registered here and removed in stop; the observe methods ignore repeated
     * calls, so a second start registers nothing new.
     */
    @Override
    public void start() {
        super.start();
        observeLocation();
        observeStatus();
    }

    /**
     * ArrayPolyline with the third constructor argument fixed to true; cacheSize passes through
     * unchanged and is 200 everywhere in this class.
     */
    public static class TrackLine extends ArrayPolyline {
        public TrackLine(GeometryFactory factory, int cacheSize, Projection2 imgTrans, long timestamp) {
            super(factory, cacheSize, true, imgTrans, timestamp);
        }
    }

    @Override
    public void load() {
    }

    @Override
    public void pause() {
    }

    /**
     * Observers are removed first so no new points or locations arrive while state is reset;
     * clearing cursorRef makes the next newProducer query the store again, and clearing lastTime
     * lets the next first live point set it afresh.
     */
    @Override
    public void stop() {
        unobserveLocation();
        unobserveStatus();
        synchronized (cursorRef) {
            cursorRef.set(null);
        }
        synchronized (lastTime) {
            lastTime.set(null);
        }
        synchronized (pendingLine) {
            pendingLine.set(null);
        }
        lines.clear();
        pendingLines.clear();
        super.stop();
    }

    @Override
    public void recycle() {
    }


    public synchronized void unobserveLocation() {
        if (locationObserver != null) {
            locator.unregisterObserver(locationObserver);
            locationObserver = null;
        }
    }

    /**
     * 处理实时位置数据
     */
    public class TrackPointTask extends BaseProducer {
        /**
         * Stored points in ascending time order from newProducer's query, consumed one per hasMore
         * call.
         */
        public final Iterator<TrackPoint> points;
        public TrackPointTask(ApiImplContext context, Iterator<TrackPoint> points, TileCache tileCache, Projection2 imgTrans, long timestamp) {
            super(context, tileCache, imgTrans, timestamp);
            this.points = points;
        }

        /**
         * Draws the next stored point through processPoints and returns its result, which is true
         * once the batch is finished.
         */
        @Override
        public boolean hasMore() {
            return processPoints(points, cache, projection, timestamp);
        }

        @Override
        public boolean accepts(Object data) {
            // Always false; live data reaches this task through direct add calls from the
            // observers.
            return false;
        }
        @Override
        public <T> void add(T data) {
            // Routes live data: track points go to appendSegment, locations to appendLocation, and
            // any other type is ignored.
            if (data instanceof TrackPoint) {
                appendSegment((TrackPoint) data, cache, projection, timestamp);
            } else if (data instanceof Location) { 
                appendLocation(cache, (Location) data);
            }
        }
    }

    /**
     * 将新的定位点分段记录到缓存
     */
    public void appendSegment(TrackPoint point, TileCache cache, Projection2 imgTrans, long timestamp) {
        // Adds a live recorded point to the last line in pendingLines, starting a red line when
        // the list is empty and rolling over to a new joined line when addPoint refuses the point,
        // as appendPoint does; track changes are not checked here. The current line goes to the
        // cache after every point, and the connector's near end moves to this point, so it
        // stretches from the newest recorded point to the live location.
        Coordinate currentPt = point.geom.getCoordinate();
        boolean newSegment = false;
        TrackLine currentLine = null;
        synchronized (pendingLines) {
            if (!pendingLines.isEmpty()) {
                currentLine = pendingLines.lastElement();
            }
            if (currentLine == null) {
                currentLine = new TrackLine(locator.getSpatialReference(), 200, imgTrans, timestamp);
                currentLine.setColor(Color.RED);
                pendingLines.add(currentLine);
                newSegment = true;
            }
            boolean lineAdd = currentLine.addPoint(currentPt);
            if (!lineAdd) {
                Coordinate lastCoordinate = currentLine.getPoint(currentLine.size() - 1);
                trimLines(pendingLines, cache);
                cache.addItems(Collections.singleton(currentLine));
                currentLine = new TrackLine(locator.getSpatialReference(), 200, imgTrans, timestamp);
                currentLine.setColor(Color.RED);
                currentLine.addPoint(lastCoordinate);
                currentLine.addPoint(currentPt);
                pendingLines.add(currentLine);
            }
        }
        if (newSegment) {
            extendLine(cache, imgTrans, timestamp, null, point);
        }
        cache.addItems(Collections.singleton(currentLine));
        appendCoordinate(cache, imgTrans, timestamp, currentPt);
    }


}
