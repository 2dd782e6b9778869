/*
 * Supplies map overlays for PatrolRestArea records. Each producer walks all areas, highest sync
 * value first, and turns each area into an icon overlay and, if the area has a name, a text label.
 * Overlays are kept in a tile cache keyed by syncId, so an area that is seen again only has its
 * existing overlays re-stamped with the new timestamp. When a cursor runs out it sets finished,
 * and newProducer then returns null until setMap clears the flag. Every icon overlay draws the one
 * bitmap held in iconCache.
 */
package com.rallatra.patrol;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.apps.lifecycle.AbstractTextOverlay;
import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.BaseMapProducer;
import com.apps.lifecycle.CachedDataSource;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.MapController;
import com.apps.lifecycle.MapLifecycle;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.Projection2;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.RecyclableItem;
import com.apps.lifecycle.TileCache;
import com.apps.lifecycle.TitledOverlay;

import java.util.Iterator;

@ApiImpl(api = MapLifecycle.class)
public class PatrolMarkerLayer extends CachedDataSource<PatrolRestArea> {

    public static class LabelOverlay extends AbstractTextOverlay {

        public LabelOverlay(Point position, String title,
                            Projection2 proj, long id) {
            super(position, title, proj, id);
        }

        @Override
        public int getAlignY() {
            return 6;
        }
    }

    public class IconOverlay extends TitledOverlay {

        public IconOverlay(Point position, Projection2 proj, long id) {
            super(position, proj, id);
        }

        @Override
        public Bitmap getIcon() {
            // Locks the shared holder, so a read cannot overlap other code that synchronizes on
            // the same iconCache.
            synchronized (iconCache) {
                return iconCache.get();
            }
        }

        @Override
        public float getAnchorU() {
            return 0.5f;
        }

        @Override
        public float getAnchorV() {
            return 1.0f;
        }

    }

    /**
     * Hands out one area for each hasMore call, and accepts rejects every object offered to it.
     */
    public class MarkerCursor extends BaseMapProducer.BaseProducer {

        public final Iterator<PatrolRestArea> items;

        public MarkerCursor(ApiImplContext ctx, Iterator<PatrolRestArea> items,
                     TileCache c, Projection2 proj, long timestamp) {
            super(ctx, c, proj, timestamp);
            this.items = items;
        }

        @Override
        public boolean accepts(Object obj) {
            return false;
        }

        @Override
        public <T> void add(T item) {
            if (!(item instanceof PatrolRestArea)) {
                return;
            }
            PatrolRestArea pn = (PatrolRestArea) item;
            SparseArray<RecyclableItem> cached = cache
                    .out(pn.syncId);
            // A null from the cache means this syncId has no overlays yet, so they are built;
            // otherwise the cached ones are reused.
            if (cached == null) {
                cached = new SparseArray<>();
                // Slot 0 always holds the icon, and slot 1 holds a label only for a non-empty
                // name. For example, the name "Gate 3" gives two entries, while a null or "" name
                // gives one.
                IconOverlay iconLayer = new IconOverlay(pn.polygon,
                        projection, timestamp);
                cached.append(0, iconLayer);
                String title = pn.name;
                if (title != null && !title.isEmpty()) {
                    iconLayer.title = title;
                    iconLayer.flags |= 0x200;
                    cached.append(1, new LabelOverlay(pn.polygon,
                            title, projection, timestamp));
                }
                flushItems(cached);
            } else {
                // Reused overlays get this producer's timestamp as their id, the same value that
                // new overlays receive.
                int N = cached.size();
                for (int i = 0; i < N; ++i) {
                    RecyclableItem obj = cached.valueAt(i);
                    obj.setId(timestamp);
                }
            }
        }

        @Override
        public boolean hasMore() {
            // Each call adds at most one area and returns false while items remain; the call that
            // finds the iterator empty sets the layer's finished flag and returns true.
            if (items.hasNext()) {
                add(items.next());
                return false;
            }
            finished = true;
            return true;
        }

    }

    public final Holder<Bitmap> iconCache = new Holder<>();

    public boolean finished = false;

    public PatrolMarkerLayer() {
        super(PatrolRestArea.class);
    }

    @Override
    public BaseMapProducer.Producer newProducer(ApiImplContext ctx,
                                   TileCache c, Projection2 proj, long timestamp) {
        // After a full pass no more producers are made for the current map, and a missing data
        // source also yields null.
        if (finished) {
            return null;
        }
        EntityStore<PatrolRestArea> store = getDataSource();
        if (store == null) {
            return null;
        }
        Iterator<PatrolRestArea> p = store.get(apiContext
                .getService(Query.class).orderBy("sync", Query.Order.Direction.DESC));
        return new MarkerCursor(ctx, p, c, proj, timestamp);
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void setMap(MapController map) {
        this.map = map;
        // A new map clears finished, so the next newProducer call walks every area again.
        finished = false;
    }

    @Override
    public void setApiImplContext(ApiImplContext ctx) {
        apiContext = ctx;
    }

}
