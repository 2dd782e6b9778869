/*
 * Walks the tile cache for a requested geographic box on a background thread and reports each step
 * to registered callbacks. setBounds and setCacheEnabled store state in two locked holders and
 * then call scheduleLoad, which queues loadTiles on a single-thread executor, so loads never
 * overlap. Each queued load keeps the Bounds instance it was given and compares it with the latest
 * pending one through needsReload, cancelling itself once a newer request has arrived. The last
 * progress and total are kept so that an observer registered later receives them.
 */
package com.apps.lifecycle;

import android.database.Observable;

import com.amap.api.maps.model.LatLng;
import com.eldatec.aars.amap.CachedTileSource;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Checks (loadTiles) or deletes (loadTilesForced) every tile covering a bounds, from zoom 18 down to
 * 1, and reports progress to observers. The instance must also be a CachedTileSource, or the casts
 * throw ClassCastException.
 */
public abstract class BoundsTileLoader extends Observable<RegionRequest.RegionCallback> implements RegionRequest {
    public final FileStore tileProvider;
    public final Overlay overlayStyle;
    /**
     * Written by the loader thread and read when an observer registers, hence volatile.
     */
    public volatile long progress = 0;
    /**
     * A total of -1 is sent while the tile count is not yet known.
     */
    public volatile long total = 0;
    /**
     * One worker thread, so queued loads run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The holder also serves as the lock for its own value.
     */
    public final Holder<Boolean> enabled = new Holder<>(true);
    /**
     * Last bounds passed to setBounds, null until the first call; the holder is its own lock.
     */
    public final Holder<Bounds> pendingBounds = new Holder<>(null);

    @Override
    public void registerObserver(RegionRequest.RegionCallback observer) {
        // A new observer is sent the last counts right away.
        super.registerObserver(observer);
        observer.onProgress(progress, total, this);
    }

    public BoundsTileLoader(FileStore tileProvider, Overlay overlayStyle) {
        this.tileProvider = tileProvider;
        this.overlayStyle = overlayStyle;
    }

    /**
     * Stores the counts before notifying, so registerObserver can replay them. The observer list
     * is copied under the Observable lock and the callbacks run on the copy outside it, so an
     * observer may unregister from inside onProgress without a ConcurrentModificationException.
     */
    public void notifyCounts(long progress, long total, RegionRequest instance) {
        this.progress = progress;
        this.total = total;
        ArrayList<RegionRequest.RegionCallback> snapshot;
        synchronized (mObservers) {
            snapshot = new ArrayList<>(mObservers);
        }
        for (RegionRequest.RegionCallback observer : snapshot) {
            observer.onProgress(progress, total, instance);
        }
    }

    /**
     * Same snapshot pattern as notifyCounts, but the counts are not stored.
     */
    public void notifyCancel(long progress, long total, RegionRequest instance) {
        ArrayList<RegionRequest.RegionCallback> snapshot;
        synchronized (mObservers) {
            snapshot = new ArrayList<>(mObservers);
        }
        for (RegionRequest.RegionCallback observer : snapshot) {
            observer.onCancel(progress, total, instance);
        }
    }

    public void notifyFailure(Object result, Exception error, RegionRequest instance) {
        ArrayList<RegionRequest.RegionCallback> snapshot;
        synchronized (mObservers) {
            snapshot = new ArrayList<>(mObservers);
        }
        for (RegionRequest.RegionCallback observer : snapshot) {
            observer.onFailure(result, error, instance);
        }
    }

    public void notifyError(Object result, Exception error, RegionRequest instance) {
        ArrayList<RegionRequest.RegionCallback> snapshot;
        synchronized (mObservers) {
            snapshot = new ArrayList<>(mObservers);
        }
        for (RegionRequest.RegionCallback observer : snapshot) {
            observer.onFailure(result, error, instance);
        }
    }

    public void notifyStart(long progress, long total, RegionRequest instance) {
        ArrayList<RegionRequest.RegionCallback> snapshot;
        synchronized (mObservers) {
            snapshot = new ArrayList<>(mObservers);
        }
        for (RegionRequest.RegionCallback observer : snapshot) {
            observer.onStart(progress, total, instance);
        }
    }

    public void notifyFinished(long progress, long total, RegionRequest instance) {
        ArrayList<RegionRequest.RegionCallback> snapshot;
        synchronized (mObservers) {
            snapshot = new ArrayList<>(mObservers);
        }
        for (RegionRequest.RegionCallback observer : snapshot) {
            observer.onFinish(progress, total, instance);
        }
    }

    @Override
    public void setBounds(double minLng, double minLat, double maxLng, double maxLat) {
        synchronized (pendingBounds) {
            pendingBounds.set(new Bounds(minLng, minLat, maxLng, maxLat));
        }
        scheduleLoad();
    }

    @Override
    public void setCacheEnabled(boolean enabled) {
        synchronized (this.enabled) {
            if (this.enabled.get() == enabled) return;
            this.enabled.set(enabled);
        }
        scheduleLoad();
    }

    /**
     * Returns true only while caching is enabled and the pending bounds are a different object
     * from the given ones. Bounds does not override equals, so two instances with identical
     * numbers still count as different.
     */
    public boolean needsReload(Bounds bounds) {
        synchronized (enabled) {
            if (!enabled.get()) {
                return false;
            }
        }
        synchronized (pendingBounds) {
            return !bounds.equals(pendingBounds.get());
        }
    }

    private void loadTiles(final Bounds bounds) {
        // Reports an unknown total of -1 before any work, then gives up at once if the request was
        // superseded while it was queued.
        notifyCounts(0, -1, this);
        if (needsReload(bounds)) {
            notifyCancel(0, -1, this);
            return;
        }
        int maxZoom = 18;
        // Converts all four corners with toLatLng and keeps the smallest and largest longitude and
        // latitude among them, so the box encloses the converted corners whatever their order.
        CachedTileSource source = (CachedTileSource) this;
        LatLng nw = source.toLatLng(bounds.minLat, bounds.minLng);
        double maxLng = nw.longitude;
        double maxLat = nw.latitude;
        LatLng se = source.toLatLng(bounds.maxLat, bounds.maxLng);
        double minLng = se.longitude;
        // Keeps the smaller of the two longitudes; the negated comparison also picks the nw value
        // when either value is NaN.
        if (!(maxLng > minLng)) minLng = maxLng;
        double minLat = se.latitude;
        if (!(maxLat > minLat)) minLat = maxLat;
        if (maxLng < se.longitude) maxLng = se.longitude;
        if (maxLat < se.latitude) maxLat = se.latitude;
        LatLng ne = source.toLatLng(bounds.minLat, bounds.maxLng);
        if (minLng > ne.longitude) minLng = ne.longitude;
        if (minLat > ne.latitude) minLat = ne.latitude;
        if (maxLng < ne.longitude) maxLng = ne.longitude;
        if (maxLat < ne.latitude) maxLat = ne.latitude;
        LatLng sw = source.toLatLng(bounds.maxLat, bounds.minLng);
        if (minLng > sw.longitude) minLng = sw.longitude;
        if (minLat > sw.latitude) minLat = sw.latitude;
        if (maxLng < sw.longitude) maxLng = sw.longitude;
        if (maxLat < sw.latitude) maxLat = sw.latitude;
        if (!this.needsReload(bounds)) {
            long total = 0;
            // Counts the tiles first, so that every later progress report carries the final total.
            // Columns run from floor to ceil inclusive: if lngToTileX gives 3.2 and 5.7, columns 3
            // to 6 are counted, four in all, and with rows 10 to 11 that zoom adds eight tiles.
            // Rows start from maxLat, so the inner loop runs only when latToTileY of maxLat is not
            // above that of minLat.
            for (int zoom = maxZoom; zoom > 0; --zoom) {
                int x0 = (int) Math.floor(source.lngToTileX(minLng, zoom));
                int y0 = (int) Math.floor(source.latToTileY(maxLat, zoom));
                int x1 = (int) Math.ceil(source.lngToTileX(maxLng, zoom));
                int y1 = (int) Math.ceil(source.latToTileY(minLat, zoom));
                for (int x = x0; x <= x1; x++) {
                    for (int y = y0; y <= y1; y++) {
                        ++total;
                    }
                }
            }
            long progress = 0;
            this.notifyCounts(0, total, this);
            // Check every tile from the highest zoom down, stopping once the requested bounds change.
            for (int zoom = maxZoom; zoom > 0; --zoom) {
                // Recomputes the same ranges as the counting pass, so progress ends equal to total
                // when the walk is not cancelled.
                int x0 = (int) Math.floor(source.lngToTileX(minLng, zoom));
                int y0 = (int) Math.floor(source.latToTileY(maxLat, zoom));
                int x1 = (int) Math.ceil(source.lngToTileX(maxLng, zoom));
                int y1 = (int) Math.ceil(source.latToTileY(minLat, zoom));
                for (int x = x0; x <= x1; x++) {
                    for (int y = y0; y <= y1; y++) {
                        ++progress;
                        // A cached tile is reported as progress and a missing one through
                        // notifyError; in both cases progress has already advanced.
                        if (source.hasTile(x, y, zoom)) {
                            this.notifyCounts(progress, total, this);
                        } else {
                            this.notifyError(null, null, this);
                        }
                        // Checked after each tile, so a new setBounds call stops the walk within
                        // one tile.
                        if (this.needsReload(bounds)) {
                            this.notifyCancel(progress, total, this);
                            return;
                        }
                    }
                }
            }
            // The final counts are sent again before onFinish.
            this.notifyCounts(progress, total, this);
            this.notifyFinished(progress, total, this);
        } else {
            this.notifyCancel(0, -1, this);
        }
    }

    /**
     * Skips scheduling while caching is disabled or before any bounds have been set.
     */
    public void scheduleLoad() {
        synchronized (enabled) {
            if (!enabled.get()) return;
        }
        final Bounds bounds;
        synchronized (pendingBounds) {
            bounds = pendingBounds.get();
        }
        if (bounds == null) return;
        // The task captures the Bounds read here, so needsReload later compares against this exact
        // instance.
        executor.execute(() -> loadTiles(bounds));
    }

    /**
     * Never checks needsReload, so it always runs to the end. A failed delete is reported for that
     * tile and the loop goes on.
     */
    private void loadTilesForced(Bounds bounds) {
        int maxZoom = 18;
        this.notifyStart(0, -1, this);
        CachedTileSource source = (CachedTileSource) this;
        LatLng nw = source.toLatLng(bounds.minLat, bounds.minLng);
        double maxLng = nw.longitude;
        double maxLat = nw.latitude;
        LatLng se = source.toLatLng(bounds.maxLat, bounds.maxLng);
        double minLng = se.longitude;
        if (!(maxLng > minLng)) minLng = maxLng;
        double minLat = se.latitude;
        if (!(maxLat > minLat)) minLat = maxLat;
        if (maxLng < se.longitude) maxLng = se.longitude;
        if (maxLat < se.latitude) maxLat = se.latitude;
        LatLng ne = source.toLatLng(bounds.minLat, bounds.maxLng);
        if (minLng > ne.longitude) minLng = ne.longitude;
        if (minLat > ne.latitude) minLat = ne.latitude;
        if (maxLng < ne.longitude) maxLng = ne.longitude;
        if (maxLat < ne.latitude) maxLat = ne.latitude;
        LatLng sw = source.toLatLng(bounds.maxLat, bounds.minLng);
        if (minLng > sw.longitude) minLng = sw.longitude;
        if (minLat > sw.latitude) minLat = sw.latitude;
        if (maxLng < sw.longitude) maxLng = sw.longitude;
        if (maxLat < sw.latitude) maxLat = sw.latitude;
        long total = 0;
        for (int zoom = maxZoom; zoom > 0; --zoom) {
            int x0 = (int) Math.floor(source.lngToTileX(minLng, zoom));
            int y0 = (int) Math.floor(source.latToTileY(maxLat, zoom));
            int x1 = (int) Math.ceil(source.lngToTileX(maxLng, zoom));
            int y1 = (int) Math.ceil(source.latToTileY(minLat, zoom));
            for (int x = x0; x <= x1; x++) {
                for (int y = y0; y <= y1; y++) {
                    ++total;
                }
            }
        }
        this.notifyStart(0, total, this);
        long progress = 0;
        for (int zoom = maxZoom; zoom > 0; --zoom) {
            int x0 = (int) Math.floor(source.lngToTileX(minLng, zoom));
            int y0 = (int) Math.floor(source.latToTileY(maxLat, zoom));
            int x1 = (int) Math.ceil(source.lngToTileX(maxLng, zoom));
            int y1 = (int) Math.ceil(source.latToTileY(minLat, zoom));
            for (int x = x0; x <= x1; x++) {
                for (int y = y0; y <= y1; y++) {
                    ++progress;
                    if (source.deleteTile(x, y, zoom)) {
                        this.notifyStart(progress, total, this);
                        continue;
                    }
                    this.notifyFailure(null, null, this);
                }
            }
        }
        this.notifyStart(progress, total, this);
        this.notifyFinished(progress, total, this);
    }

    /**
     * Mutable holder of four edges without equals or hashCode, so comparisons between instances
     * are by identity.
     */
    public static class Bounds {
        public double minLng;
        public double minLat;
        public double maxLng;
        public double maxLat;

        public Bounds(double minLng, double minLat, double maxLng, double maxLat) {
            this.minLng = minLng;
            this.minLat = minLat;
            this.maxLng = maxLng;
            this.maxLat = maxLat;
        }
    }
}
