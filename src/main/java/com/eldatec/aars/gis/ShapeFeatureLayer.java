/*
 * Draws the current user's shape polygons on the map and keeps the drawing in step with the
 * database. start registers a ContentObserver on the polygon store, and each change notification
 * is handed to apiContext.execute and then to reloadFeature. reloadFeature either pushes the
 * changed row into the running producer task or restarts the layer. newProducer builds a
 * ShapeFeatureCursor over the non-deleted polygons whose signature is the user's id, and the
 * cursor turns each polygon into a StyledShapeFeature cached by syncId. The observer exists only
 * between start and stop.
 */
package com.eldatec.aars.gis;

import android.content.ContentUris;
import android.database.ContentObserver;
import android.net.Uri;
import android.util.SparseArray;

import org.locationtech.jts.geom.Polygon;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.CachedDataSource;
import com.apps.lifecycle.CircleOverlay;
import com.apps.lifecycle.BaseMapProducer;
import com.apps.lifecycle.RecyclableItem;
import com.apps.lifecycle.MapLifecycle;
import com.apps.lifecycle.TileCache;
import com.apps.lifecycle.MapController;
import com.apps.lifecycle.Projection2;
import com.apps.lifecycle.ColorUtils;

import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;

@MenuButtonInfo(api = MapLifecycle.class)
public class ShapeFeatureLayer extends CachedDataSource<ShapePolygon> {
    /**
     * Non-null only while registered; start checks it so repeated calls register just one
     * observer.
     */
    public ContentObserver contentObserver;
    /**
     * Set to true by the cursor once its iterator is exhausted and not reset in this class.
     */
    public boolean finished;

    public ShapeFeatureLayer() {
        super(ShapePolygon.class);
    }

    /**
     * Refreshes a single feature when the URI ends in a row id. A null URI, a URI with no id
     * (parseId gives -1) or a parse failure such as a non-numeric last segment all fall back to
     * start(), which rebuilds the layer. When there is an id and a running producer task, the row
     * is re-read and passed to the task's producer, whose add redraws it. When there is no task,
     * start() is called instead.
     */
    private void reloadFeature(Uri uri) {
        if (uri == null) {
            start();
            return;
        }
        try {
            long id = ContentUris.parseId(uri);
            if (id != -1) {
                synchronized (producer) {
                    BaseMapProducer.ProducerTask task = producer.get();
                    if (task != null) {
                        //直接刷新
                        EntityStore<ShapePolygon> store = getDataSource();
                        if (store != null) {
                            // The row is passed on unfiltered, because the cursor's add applies
                            // the deleted and signature checks itself; a null row is ignored there
                            // since instanceof fails.
                            ShapePolygon feature = store.get(id);
                            task.producer.add(feature);
                        }
                    } else {
                        start();
                    }
                }
                return;
            }
        } catch (Exception e) {
            //ignore
        }
        start();
    }

    @Override
    public void start() {
        super.start();
        EntityStore<ShapePolygon> store = getDataSource();
        // Registers at most once per start/stop cycle, and only when a store exists.
        if (contentObserver == null && store != null) {
            contentObserver = new ContentObserver(null) {
                private void reloadFeature(Uri uri) {
                    ShapeFeatureLayer.this.reloadFeature(uri);
                }

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    // With a null handler, onChange runs on the notifying thread, so the reload is
                    // handed to apiContext.execute instead of running there.
                    super.onChange(selfChange, uri);
                    apiContext.execute(
                            () -> reloadFeature(uri)
                    );
                }
            };
            // Observes the URI from uriFor(null) with notifyForDescendants true, so changes to
            // URIs below it are delivered too; that is how reloadFeature can receive a row id.
            Uri uri = store.uriFor(null);
            apiContext.getContext().getContentResolver().registerContentObserver(uri, true, contentObserver);
        }
    }

    @Override
    public void stop() {
        // Unregistering before super.stop and clearing the field lets a later start register
        // again.
        if (contentObserver != null) {
            apiContext.getContext().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        super.stop();
    }

    /**
     * Returns null when there is no store or no session, and then no features are produced. The
     * query keeps only rows with deleted false and signature equal to the user id; add applies the
     * same two tests to single rows.
     */
    @Override
    public BaseMapProducer.Producer newProducer(ApiImplContext project,
                                                TileCache cache,
                                                Projection2 projection,
                                                long timestamp) {
        ShapeFeatureCursor cursor = null;
        EntityStore<ShapePolygon> store = getDataSource();
        if (store != null) {
            AuthRequestInfo session = getZone();
            if (session != null) {
                Iterator<ShapePolygon> iterator = store.get(
                       apiContext.getService(Query.class)
                                .and("deleted", Query.Condition.Operator.EQ, false)
                                .and("signature", Query.Condition.Operator.EQ, session.getUserId())
                );
                cursor = new ShapeFeatureCursor(project, iterator, cache, projection, timestamp);
            }
        }
        return cursor;
    }

    @Override
    public void setMap(MapController mapController) {
        this.map = mapController;
    }

    /**
     * Overlay for one polygon; its colours and line width are read from the ShapePolygon each time
     * they are requested.
     */
    public static class StyledShapeFeature extends CircleOverlay {
        public ShapePolygon shape;

        public StyledShapeFeature(ShapePolygon feature, Projection2 projection, long timestamp) {
            super(feature.geometry, projection, timestamp);
            shape = feature;
        }

        @Override
        public int getFillColor() {
            return ColorUtils.parseColor(shape.getFillColor());
        }

        @Override
        public int getStrokeColor() {
            return ColorUtils.parseColor(shape.getLineColor());
        }

        /**
         * intValue drops the fraction, so a line width of 2.7 draws as 2.
         */
        @Override
        public float getStrokeWidth() {
            return shape.getLineWidth().intValue();
        }
    }

    public class ShapeFeatureCursor extends BaseMapProducer.BaseProducer {
        public final Iterator<ShapePolygon> features;

        public ShapeFeatureCursor(ApiImplContext project, Iterator<ShapePolygon> features, TileCache cache, Projection2 projection, long timestamp) {
            super(project, cache, projection, timestamp);
            this.features = features;
        }

        @Override
        public boolean accepts(Object model) {
            // Returns false for every model.
            return false;
        }

        /**
         * Loads one feature per call and returns false. Once the iterator has no more rows, it
         * sets finished and returns true, so true means done.
         */
        @Override
        public boolean hasMore() {
            if (!features.hasNext()) {
                finished = true;
                return true;
            }
            ShapePolygon feature = features.next();
            loadFeature(feature);
            return false;
        }

        /**
         * On a cache miss with geometry, builds one overlay at index 0, caches it under syncId and
         * flushes it to the map; a miss with null geometry draws and caches nothing. On a hit,
         * each cached item is restamped with this pass's timestamp and put back, so existing
         * overlays are reused instead of rebuilt.
         */
        public void loadFeature(ShapePolygon feature) {
            UUID uuid = feature.syncId;
            Polygon pg = feature.geometry;
            SparseArray<RecyclableItem> items = cache.out(uuid);
            if (items == null) {//缓存
                if (pg != null) {
                    items = new SparseArray<>();
                    StyledShapeFeature styledFeature = new StyledShapeFeature(feature, projection, timestamp);
                    items.append(0, styledFeature);
                    cache.put(uuid, items);
                    flushItems(items);
                }
            } else {
                for (int i = 0, n = items.size(); i < n; i++) {
                    items.valueAt(i).setId(timestamp);
                }
                cache.put(uuid, items);
            }
        }

        @Override
        public <T> void add(T model) {
            if (model instanceof ShapePolygon) {
                ShapePolygon feature = (ShapePolygon) model;
                // The old overlay is removed from the map; only a live shape of the user is drawn
                // again.
                SparseArray<RecyclableItem> items = cache.out(feature.syncId);
                if (items != null) {
                    for (int i = 0, n = items.size(); i < n; i++) {
                        items.valueAt(i).recycle();
                    }
                    flushItems(items);
                }
                AuthRequestInfo session = getZone();
                // Boolean.FALSE.equals treats a null deleted as not live, so such a row is removed
                // from the map but not drawn again.
                if (session != null && Boolean.FALSE.equals(feature.deleted) && Objects.equals(feature.signature, session.getUserId())) {
                    loadFeature(feature);
                }
            }
        }
    }
}
