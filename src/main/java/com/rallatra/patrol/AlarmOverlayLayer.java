/*
 * Draws locally stored patrol alarms on the map as an icon marker plus, when the alarm has a
 * non-empty code, a text label above it. newProducer queries the entity store in ascending
 * timestamp order and hands the iterator to an AlarmRenderTask, which consumes one alarm per
 * hasMore call and either builds new overlay items or re-stamps cached ones with the current pass
 * timestamp. Once the iterator is drained, the shared finished flag makes newProducer return null
 * until setMap clears it. The marker bitmap is decoded lazily and shared by every marker through
 * iconCache.
 */
package com.rallatra.patrol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.apps.lifecycle.CachedDataSource;
import com.apps.lifecycle.MapLifecycle;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.TitledOverlay;
import com.apps.lifecycle.AbstractTextOverlay;
import com.apps.lifecycle.RecyclableItem;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.TileCache;
import com.apps.lifecycle.MapController;
import com.apps.lifecycle.Projection2;
import com.apps.lifecycle.Holder;
import org.locationtech.jts.geom.Point;
import com.dranotix.android.patrol.R;

import java.util.Iterator;

/** 本地报警信息图层 */
@MenuButtonInfo(api = MapLifecycle.class)
public class AlarmOverlayLayer extends CachedDataSource<PatrolAlarm> {

    /**
     * Holds the decoded marker bitmap and also serves as the lock in getOverlayIcon, so concurrent
     * callers decode the resource at most once.
     */
    public final Holder<Bitmap> iconCache = new Holder<>();

    /**
     * Set by AlarmRenderTask when the query runs out; while true, newProducer returns null, so the
     * store is not queried again until setMap resets it to false.
     */
    public boolean finished = false;

    public AlarmOverlayLayer() {
        super(PatrolAlarm.class);
    }

    @Override
    public Producer newProducer(ApiImplContext ctx, TileCache cache, Projection2 projection, long timestamp) {
        EntityStore<PatrolAlarm> store = getDataSource();
        // No producer is created when there is no store or the previous pass already finished.
        if (store == null || finished) return null;
        Query q = apiContext.getService(Query.class);
        // Without a Query service there is nothing to iterate, so rendering is skipped for this
        // call.
        if (q == null) return null;
        q = q.orderBy("timestamp", Query.Order.Direction.ASC);
        Iterator<PatrolAlarm> it = store.get(q);
        return new AlarmRenderTask(ctx, it, cache, projection, timestamp);
    }

    @Override
    public void setApiImplContext(ApiImplContext ctx) {
        apiContext = ctx;
    }

    @Override
    public void setMap(MapController map) {
        this.map = map;
        finished = false;
    }

    /**
     * Returns null while no apiContext is set; because nothing is cached in that case, a later
     * call retries the decode.
     */
    public Bitmap getOverlayIcon() {
        // Decode the icon once and cache it.
        synchronized (iconCache) {
            Bitmap icon = iconCache.get();
            if (icon == null && apiContext != null) {
                icon = BitmapFactory.decodeResource(apiContext.getContext().getResources(),
                        R.drawable.patrol_alarm_map_overlay);
                iconCache.set(icon);
            }
            return icon;
        }
    }

    @Override
    public void stop() {
        super.stop();
    }

    public class AlarmRenderTask extends BaseProducer {
        public final java.util.Iterator<PatrolAlarm> items;

        public AlarmRenderTask(ApiImplContext ctx, Iterator<PatrolAlarm> itr, TileCache cache, Projection2 projection, long timestamp) {
            super(ctx, cache, projection, timestamp);
            this.items = itr;
        }

        @Override
        public boolean hasMore() {
            // Each call adds at most one alarm; false means work remains and true means done. With
            // two alarms, the first two calls return false and the third sets finished and returns
            // true.
            if (items.hasNext()) {
                add(items.next());
            } else {
                finished = true;
                return true;
            }
            return false;
        }

        @Override
        public boolean accepts(Object item) {
            return false;
        }

        @Override
        public <T> void add(T item) {
            if (item instanceof PatrolAlarm) {
                PatrolAlarm alarm = (PatrolAlarm) item;
                // Existing overlay items for an alarm are looked up by its syncId.
                SparseArray<RecyclableItem> hit = cache.out(alarm.syncId);
                if (hit == null) {
                    SparseArray<RecyclableItem> miss = new SparseArray<>();
                    // Index 0 always holds the marker and index 1 the optional label, so a cached
                    // array has one or two entries.
                    miss.append(0, new AlarmMarker(alarm.location, projection, timestamp));
                    String label = alarm.getCode();
                    if (label != null && !label.isEmpty()) {
                        miss.append(1, new AlarmLabel(alarm.location, label, projection, timestamp));
                    }
                    flushItems(miss);
                } else {
                    // For cache-hit objects, just update them to be used in this pass.
                    for (int j = 0, s = hit.size(); j < s; j++) {
                        // Stamping each cached item with this pass's timestamp marks it as part of
                        // the current pass instead of building it again.
                        hit.valueAt(j).setId(timestamp);
                    }
                }
            }
        }
    }

    /**
     * A Marker rendered on top of a location.
     */
    public class AlarmMarker extends TitledOverlay {
        public AlarmMarker(Point position, Projection2 projection, long timestamp) {
            super(position, projection, timestamp);
        }

        @Override
        public Bitmap getIcon() {
            return getOverlayIcon();
        }

        @Override
        public float getAnchorU() {
            // Anchors 0.5 and 1.0 put the bottom-centre of the icon on the alarm point, so the
            // icon sits above the location.
            return 0.5f;
        }

        @Override
        public float getAnchorV() {
            return 1.0f;
        }
    }

    public static class AlarmLabel extends AbstractTextOverlay {

        public AlarmLabel(Point position, String text, Projection2 projection, long timestamp) {
            super(position, text, projection, timestamp);
        }

        @Override
        public int getAlignY() {
            return 6;
        }
    }
}
