/*
 * Draws the current user's non-deleted shape points on the map as an icon plus an optional text
 * label, caching each point's items by syncId. newProducer queries the matching rows, and
 * ShapePointLoader loads them one per hasMore call. While the layer is started, a content observer
 * on the shape point store turns each change into a single-row refresh of the running producer.
 * When that is not possible, it restarts the whole layer. The icon bitmap is decoded once in
 * setMap and shared by every ShapePointIcon under a lock on its holder; stop clears it.
 */
package com.eldatec.aars.gis;

import android.content.ContentUris;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.SparseArray;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.AbstractTextOverlay;
import com.apps.lifecycle.BaseMapProducer;
import com.apps.lifecycle.CachedDataSource;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.MapController;
import com.apps.lifecycle.MapLifecycle;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.Projection2;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.RecyclableItem;
import com.apps.lifecycle.TileCache;
import com.apps.lifecycle.TitledOverlay;
import com.dranotix.android.gis.R;

import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;

@MenuButtonInfo(api = MapLifecycle.class)
public class ShapePointOverlay extends CachedDataSource<ShapePoint> {
    public ContentObserver contentObserver;
    public final Holder<Bitmap> icon = new Holder<>();
    /**
     * Set to true once the loader's iterator is exhausted.
     */
    public boolean finished;

    public ShapePointOverlay() {
        super(ShapePoint.class);
    }

    @Override
    public void setApiImplContext(ApiImplContext apiContext) {
        this.apiContext = apiContext;
    }

    @Override
    public void setMap(MapController map) {
        this.map = map;
        // Decoded only when the holder is empty, so repeated setMap calls reuse the bitmap until
        // stop clears it.
        synchronized (icon) {
            if (icon.get() == null) {
                icon.set(BitmapFactory.decodeResource(apiContext.getContext().getResources(), R.drawable.map_overlay_shape_point));
            }
        }
    }

    @Override
    public BaseMapProducer.Producer newProducer(ApiImplContext apiImplContext, TileCache tileCache, Projection2 projection2, long id) {
        // Returns null when the store or the current zone is missing, so no producer is made.
        EntityStore<ShapePoint> shapePointTable = getDataSource();
        if (shapePointTable == null) {
            return null;
        }
        AuthRequestInfo authRequestInfo = getZone();
        if (authRequestInfo == null) {
            return null;
        }
        // Same filter as in ShapePointLoader.add: deleted false and signature equal to the current
        // user id.
        Iterator<ShapePoint> shapePointIterator = shapePointTable.get(apiContext.getService(Query.class)
                .and("deleted", Query.Condition.Operator.EQ, false)
                .and("signature", Query.Condition.Operator.EQ, authRequestInfo.getUserId())
        );
        return new ShapePointLoader(apiImplContext, shapePointIterator, tileCache, projection2, id);
    }

    //传入Uri，从数据集刷新某一要素
    private void refreshFromUri(Uri uri) {
        if (uri != null) {
            try {
                // parseId gives -1 when the uri has no last path segment and throws when that
                // segment is not a number; both lead to the full start() below.
                long localId = ContentUris.parseId(uri);
                if (localId != -1) {
                    synchronized (producer) {
                        BaseMapProducer.ProducerTask task = producer.get();
                        if (task != null) {
                            EntityStore<ShapePoint> shapePointTable = getDataSource();
                            if (shapePointTable != null) {
                                ShapePoint shapePoint = shapePointTable.get(localId);
                                // If get returns null, add ignores it, since null is not a
                                // ShapePoint.
                                task.producer.add(shapePoint);
                            }
                        } else {
                            // With no running task the whole layer is restarted instead.
                            this.start();
                        }
                        return;
                    }
                }
            } catch (Exception e) {
                // fall through to a full reload
            }
        }
        this.start();
    }

    @Override
    public void start() {
        super.start();
        EntityStore<ShapePoint> shapePointTable = getDataSource();
        // Registers only once; stop clears the observer so the next start registers again.
        if (contentObserver == null && shapePointTable != null) {
            contentObserver = new ContentObserver(null) {
                private void refresh(Uri uri) {
                    refreshFromUri(uri);
                }

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    // The observer has no Handler, so onChange arrives on a binder thread; the
                    // refresh is handed to apiContext.execute instead of running there.
                    apiContext.execute(() -> {
                        refresh(uri);
                    });
                }
            };
            Uri uri = shapePointTable.uriFor(null);
            // notifyForDescendants is true, so changes to single-row uris under the store's uri
            // also arrive, carrying their row id.
            apiContext.getContext().getContentResolver().registerContentObserver(uri, true, contentObserver);
        }
    }

    @Override
    public void stop() {
        if (contentObserver != null) {
            apiContext.getContext().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        super.stop();
        // Clearing the icon means the next setMap decodes it again.
        synchronized (icon) {
            icon.set(null);
        }
    }

    public class ShapePointLoader extends BaseMapProducer.BaseProducer {
        public final Iterator<ShapePoint> shapePointIterator;

        public ShapePointLoader(ApiImplContext apiContext, Iterator<ShapePoint> shapePointIterator, TileCache tileCache, Projection2 projection2, long id) {
            super(apiContext, tileCache, projection2, id);
            this.shapePointIterator = shapePointIterator;
        }

        @Override
        public boolean accepts(Object o) {
            return false;
        }

        @Override
        public <T> void add(T entity) {
            if (entity instanceof ShapePoint) {
                ShapePoint shapePoint = (ShapePoint) entity;
                // The old overlay is removed from the map. Only rows that are not deleted and whose
                // signature equals the current user id are drawn again.
                SparseArray<RecyclableItem> overlay = cache.out(shapePoint.syncId);
                if (overlay != null) {
                    for (int i = 0, n = overlay.size(); i < n; i++) {
                        overlay.valueAt(i).recycle();
                    }
                    flushItems(overlay);
                }
                AuthRequestInfo authRequestInfo = getZone();
                // Boolean.FALSE.equals treats a null deleted as not matching, so such rows are not
                // redrawn.
                if (authRequestInfo != null && Boolean.FALSE.equals(shapePoint.deleted)
                        && Objects.equals(shapePoint.signature, authRequestInfo.getUserId())) {
                    loadShapePoint(shapePoint);
                }
            }
        }

        @Override
        public boolean hasMore() {
            // Returns true when the iterator is exhausted and false after loading one point, so
            // each call loads at most one.
            if (!shapePointIterator.hasNext()) {
                finished = true;
                return true;
            }
            ShapePoint shapePoint = shapePointIterator.next();
            loadShapePoint(shapePoint);
            return false;
        }

        public void loadShapePoint(ShapePoint shapePoint) {
            UUID uuid = shapePoint.syncId;
            Point pointGeometry = shapePoint.theGeom;

            SparseArray<RecyclableItem> overlay = cache.out(uuid);
            // Nothing is built for a point without geometry, so it stays out of the cache.
            if (overlay == null) {
                if (pointGeometry != null) {
                    overlay = new SparseArray<>();
                    // Key 0 holds the icon and key 1 the label, which is added only for a
                    // non-empty label.
                    overlay.append(0, new ShapePointIcon(pointGeometry, projection, timestamp));
                    String label = shapePoint.label;
                    if (label != null && !label.isEmpty()) {
                        ShapePointLabel textOverlay = new ShapePointLabel(pointGeometry, label, projection, timestamp);
                        overlay.append(1, textOverlay);
                    }
                    cache.put(uuid, overlay);
                    flushItems(overlay);
                }
            } else {
                int n = overlay.size();
                for (int i = 0; i < n; i++) {
                    RecyclableItem recyclableItem = overlay.valueAt(i);
                    // An already cached point keeps its items; only their id is set to this
                    // producer's timestamp, and they are put back under the same uuid without a
                    // flush.
                    recyclableItem.setId(timestamp);
                }
                cache.put(uuid, overlay);
            }
        }
    }

    public class ShapePointIcon extends TitledOverlay {

        public ShapePointIcon(Point position, Projection2 projection2, long id) {
            super(position, projection2, id);
        }

        @Override
        public float getAnchorU() {
            return 0.5f;
        }

        @Override
        public float getAnchorV() {
            return 1;
        }

        @Override
        public Bitmap getIcon() {
            // Reads the shared bitmap under the same lock that setMap and stop use; it is null
            // after stop.
            synchronized (icon) {
                return icon.get();
            }
        }
    }

    public static class ShapePointLabel extends AbstractTextOverlay {

        public ShapePointLabel(Point position, String text, Projection2 projection2, long id) {
            super(position, text, projection2, id);
        }

        @Override
        public int getAlignY() {
            return 6;
        }
    }
}
