/*
 * Replays a stored track by moving a point along it over time. start sets the timeline's range
 * from startTime and endTime and schedules tick every 100 ms. Each tick moves lastPoint one
 * interpolated step toward the next timeline point and appends a two-point line segment. It then
 * hands all segments so far to pathListener and reports the segment's start point and time to
 * playbackListener. pause toggles whether ticks do anything, stop shuts the scheduler and resets
 * the state, and restart clears the drawn segments before starting again.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineString;
import com.apps.lifecycle.LocationService;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.RouteRecorder;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TrackPlayback {

    /**
     * Shared instance created by the first getInstance call.
     */
    public static TrackPlayback instance;


    public TrackLayer pathListener;

    public PatrolRecorder playbackListener;

    /**
     * Holds a TrackLoader or a TrackRecordList, chosen in the constructor.
     */
    public TimestampRecords timeline;
    /**
     * Seconds of track time covered by each tick, compared against timestamps divided by 1000.
     * start resets it to 1.
     */
    public volatile long step;
    /**
     * Index of the timeline point where the current segment starts.
     */
    public int index;
    public volatile boolean running;
    /**
     * Seconds played in total. Its value of 0 marks the first tick, which seeds lastPoint.
     */
    public long elapsed;
    /**
     * Seconds played within the current pair of points, set back to 0 when the pair is finished.
     */
    public long segmentElapsed;
    public Coordinate lastPoint;
    /**
     * Grows by one entry per tick until stop or restart clears it.
     */
    public List<RegionEntry> segments = new ArrayList<>();
    public ScheduledExecutorService scheduler;
    public Long endTime;
    public Long startTime;
    public Runnable tickTask;
    public final ApiImplContext context;

    public TrackPlayback(ApiImplContext context) {

        tickTask = () -> tick();
        this.context = context;

        // running starts as true, but nothing ticks until start creates the scheduler.
        running = true;
        lastPoint = null;

        // The loader is used when an AuthManager API is available, and TrackRecordList otherwise.
        timeline = (hasRouteService()) ? new TrackLoader(context, this) : new TrackRecordList(context, this);

    }


    public void notifyRange(List routes) {
        // An empty list reports start to the listener instead of a time range.
        if (routes.size() == 0) {
            if (playbackListener != null)
                playbackListener.start();
        } else {
            Timestamp begin = null, end = null;
            Object h = routes.get(0);
            Object t = routes.get(routes.size() - 1);
            // Both ends must be of the same known type, and a mix of types sends nothing.
            if ((h instanceof PatrolLocation) && (t instanceof PatrolLocation)) {
                begin = ((PatrolLocation) h).timestamp;
                end = ((PatrolLocation) t).timestamp;
                if (playbackListener != null)
                    playbackListener.recordRange(begin, end);
            } else if (h instanceof RouteRecorder.TrackPoint && t instanceof RouteRecorder.TrackPoint) {
                begin = ((RouteRecorder.TrackPoint) h).getTime();
                end = ((RouteRecorder.TrackPoint) t).getTime();
                if (playbackListener != null)
                    playbackListener.recordRange(begin, end);
            }

        }
    }

    private double interpolate(double from, double to, long steps) {
        // Gives the increment per step. For example, from 10.0 to 10.5 in 5 steps gives 0.1.
        return (to - from) / (double) steps;
    }

    public static TrackPlayback getInstance(ApiImplContext context) {

        // The context of the first call is kept, and later calls return that instance whatever
        // context they pass.
        if (TrackPlayback.instance == null)
            TrackPlayback.instance = new TrackPlayback(context);
        return TrackPlayback.instance;
    }

    private void addSegment(Coordinate from, Coordinate to, Timestamp begin, Timestamp end) {

        ArrayList<Coordinate> region = new ArrayList<Coordinate>();
        region.add(from);
        region.add(to);
        segments.add(createSegment(region));
        notifySegments();
        notifyPoint(from, begin);
    }

    /**
     * 回放的当前时间
     */
    private void notifyPoint(Coordinate coordinate, Timestamp begin) {

        if (playbackListener != null)
            playbackListener.record(coordinate, begin);
    }

    private RegionEntry createSegment(List<Coordinate> region) {

        if (region == null)
            return null;
        Coordinate[] geom = region.toArray(new Coordinate[region.size()]);
        // Builds the line through the LocationService spatial reference, so segments share the
        // map's geometry factory.
        final LineString line = context.getApi(LocationService.class).getSpatialReference().createLineString(geom);
        RegionEntry theRoute = new RegionEntry();
        theRoute.setGeometry(line);
        return theRoute;
    }

    private boolean hasRouteService() {

        AuthManager authManager = context.getApi(AuthManager.class);
        return authManager != null;
    }

    private void tick() {

        if (!running) return;
        advance();
    }

    private void advance() {

        // Playback ends when index has no following point. With 0 or 1 points this happens on the
        // first tick, and with n points once index reaches n−1.
        if (index >= timeline.size() - 1) {
            running = false;
            if (playbackListener != null)
                playbackListener.end();
            return;
        }

        Point start = timeline.getRecord(index);
        Point end = timeline.getRecord(index + 1);
        Timestamp begin = timeline.getTime(index);
        Timestamp finish = timeline.getTime(index + 1);
        // The first tick starts drawing from the first point of the pair.
        if (elapsed == 0)
            lastPoint = start.getCoordinate();

        Coordinate coordinate = null;

        // Example with step 1 and two points 5 s apart: steps = 5 and dx = (x1 − x0)/5. Five ticks
        // add dx while segmentElapsed counts 0 to 4. On the sixth tick begin + 5 ≥ finish, so the
        // point snaps to the end coordinate, index moves on and segmentElapsed is reset.
        if (begin.getTime() / 1000 + segmentElapsed >= finish.getTime() / 1000) {

            coordinate = end.getCoordinate();
            index++;
            segmentElapsed = 0;
        } else {

            long difference = finish.getTime() / 1000 - begin.getTime() / 1000;
            // Math.max keeps steps at least 1 when both times fall within the same second, so
            // interpolate never divides by zero.
            long steps = Math.max(1l, difference / step);
            double dx = interpolate(start.getX(), end.getX(), steps);
            double dy = interpolate(start.getY(), end.getY(), steps);
            // Only x and y advance, and the new coordinate has no z value.
            coordinate = new Coordinate(lastPoint.x + dx, lastPoint.y + dy);
        }
        elapsed += step;
        segmentElapsed += step;
        // Each segment starts at the previous point, so consecutive segments join end to end.
        addSegment(lastPoint, coordinate, begin, finish);
        lastPoint = coordinate;
    }

    private void notifySegments() {

        // The whole segment list is passed on every tick, not only the new segment.
        if (pathListener != null)
            pathListener.startRendering(segments.iterator());
    }

    public void stop() {
        running = false;
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
            scheduler = null;
        }
        try {
            // The reset happens in finally, so an interrupted wait still clears the state and
            // still calls the listeners.
            Thread.sleep(500l);

        } catch (InterruptedException err) {
            err.printStackTrace();
        } finally {
            this.segments.clear();
            this.timeline.clear();
            this.index = 0;
            this.elapsed = 0l;
            this.lastPoint = null;
            if (this.pathListener != null)
                this.pathListener.clearOverlays();
            if (this.playbackListener != null)
                this.playbackListener.end();

        }
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setStep(long step) {
        this.step = step;
    }

    public void setPlaybackListener(PatrolRecorder playbackListener) {
        this.playbackListener = playbackListener;
    }

    public void setPathListener(TrackLayer pathListener) {

        this.pathListener = pathListener;
    }


    public void start() {

        // startTime and endTime must be set first, because both are unboxed into Timestamps here.
        Timestamp start = new Timestamp(startTime);
        Timestamp end = new Timestamp(endTime);
        timeline.setRange(start, end);
        index = 0;
        elapsed = 0l;
        segmentElapsed = 0l;
        // step is forced to 1 here, so setStep changes the rate only when called after start.
        step = 1l;
        if (scheduler != null && !scheduler.isShutdown())
            scheduler.shutdown();
        // An earlier scheduler is shut down first, so only one schedule drives tick.
        scheduler = Executors.newScheduledThreadPool(5);
        running = true;
        // With a fixed delay, each tick begins 100 ms after the previous one ends, the first after
        // 500 ms, so ticks never overlap.
        scheduler.scheduleWithFixedDelay(tickTask, 500, 100, TimeUnit.MILLISECONDS);
    }

    public void restart() {
        this.segments.clear();
        this.lastPoint = null;
        if (this.pathListener != null)
            this.pathListener.clearOverlays();
        start();
    }

    public void pause() {
        // The scheduler keeps running while paused, and tick simply returns while running is
        // false. A second call resumes playback, and playbackListener.stop is sent only when
        // pausing.
        running = !running;
        if (this.playbackListener != null && !running)
            playbackListener.stop();
    }

}
