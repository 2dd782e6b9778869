/*
 * Map layer that plays back tracks as green polylines 10 units wide. Setting the context registers
 * the layer as TrackPlayback's path listener, and startRendering stores an iterator of RegionEntry
 * and starts the layer. newProducer wraps that shared iterator in a TrackRenderTask, which draws
 * one entry per hasMore call. Each new line is cached under its entry's UUID and remembered in
 * drawnKeys, so clearOverlays can recycle them later; clearing pending also stops new producers.
 */
package com.rallatra.patrol;

import android.graphics.Color;
import android.util.SparseArray;

import org.locationtech.jts.geom.LineString;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.PolylineOverlay;
import com.apps.lifecycle.BaseMapProducer;
import com.apps.lifecycle.RecyclableItem;
import com.apps.lifecycle.MapLifecycle;
import com.apps.lifecycle.TileCache;
import com.apps.lifecycle.MapController;
import com.apps.lifecycle.Projection2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/** 轨迹回放图层 */
@MenuButtonInfo(api = MapLifecycle.class)
public class TrackLayer extends BaseMapProducer {

    /**
     * Set by TrackRenderTask once the shared iterator is exhausted.
     */
    public boolean finished; // Show if we had finished rendering.

    public Iterator<RegionEntry> pending;

    /** Keep keys of drawn objects for reset the overlay layer. */
    public List<Object> drawnKeys = new ArrayList<>();

    @Override
    public Producer newProducer(ApiImplContext ctx, TileCache cache, Projection2 projection, long timestamp) {
        Iterator<RegionEntry> itr = pending;
        // Returns null when nothing is pending or the iterator is drained; every task shares the
        // same iterator, so a new task resumes where the last one stopped.
        return itr != null && itr.hasNext() ? new TrackRenderTask(ctx, pending, cache, projection, timestamp) : null;
    }

    @Override
    public void setApiImplContext(ApiImplContext ctx) {
        apiContext = ctx;
        TrackPlayback.getInstance(apiContext).setPathListener(this);
    }

    @Override
    public void setMap(MapController map) {
        this.map = map;
    }

    public void clearOverlays() {
        // Dropping the iterator first makes newProducer return null, even if the early return
        // below is taken.
        pending = null; // Stop current rendering.
        if (drawnKeys.size() == 0) {
            return;
        }
        Iterator<Object> itr = drawnKeys.iterator();
        ArrayList<RecyclableItem> itemsToRemove = new ArrayList<>();
        TileCache cache = map.getMap().getCache();
        // Without a cache, drawnKeys is kept, so a later call can still clear those lines.
        if (cache == null) return;
        while (itr.hasNext()) {
            Object id = itr.next();
            SparseArray<RecyclableItem> array = cache.out(id);
            if (array == null) continue;
            // renderTrack stores its single line at index 0, so that is the only slot checked.
            RecyclableItem line = array.get(0);
            if (line == null) continue;
            line.recycle();
            itemsToRemove.add(line);
        }
        // The recycled lines go back to the cache in a single call before the keys are forgotten.
        cache.addItems(itemsToRemove);
        drawnKeys.clear();
    }

    public void startRendering(Iterator<RegionEntry> pathCustomRenderTask) {
        // The iterator must be stored before start so the producer created by starting has entries
        // to draw.
        pending = pathCustomRenderTask;
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }

    public class TrackRenderTask extends BaseProducer {
        public final Iterator<RegionEntry> items;

        public TrackRenderTask(ApiImplContext ctx, Iterator<RegionEntry> itr, TileCache cache, Projection2 projection, long timestamp) {
            super(ctx, cache, projection, timestamp);
            this.items = itr;
        }

        @Override
        public boolean accepts(Object item) {
            return false;
        }

        @Override
        public <T> void add(T item) {
            if (item instanceof RegionEntry) {
                RegionEntry trackItem = (RegionEntry) item;
                renderTrack(trackItem);
            }
        }

        @Override
        public boolean hasMore() {
            if (items.hasNext()) {
                renderTrack(items.next());
            } else {
                finished = true;
                return true;
            }
            return false;
        }

        /**
         * An uncached entry with a null geometry draws nothing and is not recorded in drawnKeys; a
         * cached entry is re-stamped with this pass's timestamp and stored again under its UUID
         * instead of being rebuilt.
         */
        public void renderTrack(RegionEntry item) {
            UUID id = item.getUuid();
            LineString nm = item.getGeometry();
            SparseArray<RecyclableItem> hit = cache.out(id);
            if (hit == null) {
                if (nm != null) {
                    SparseArray<RecyclableItem> array = new SparseArray<>();
                    array.append(0, new TrackLine(item, projection, timestamp));
                    cache.put(id, array);
                    // Recording the key lets clearOverlays find and recycle this line later.
                    drawnKeys.add(id);
                    flushItems(array);
                }
            } else {
                for (int i = 0, L = hit.size(); i < L; i++) {
                    hit.valueAt(i).setId(timestamp);
                }
                cache.put(id, hit);
            }
        }
    }

    public static class TrackLine extends PolylineOverlay {
        public TrackLine(RegionEntry item, Projection2 projection, long timestamp) {
            super(item.getGeometry(), projection, timestamp);
        }

        @Override
        public int getColor() {
            return Color.GREEN;
        }

        @Override
        public float getWidth() {
            return 10;
        }
    }
}
