/*
 * Draws the current user's non-deleted polylines on the map and keeps them in step with the
 * database. newProducer queries the matching rows and returns a FeatureRenderTask. Each call to
 * its hasMore renders one feature into the shared cache, keyed by syncId. start registers a
 * content observer once, and each change it reports is handed to onUriChanged on the api context.
 * That method either pushes the one changed record into the running producer through add or
 * restarts the layer. stop unregisters the observer.
 */
package com.eldatec.aars.gis;

import android.content.ContentUris;
import android.database.ContentObserver;
import android.net.Uri;
import android.util.SparseArray;

import com.apps.lifecycle.RecyclableItem;
import com.apps.lifecycle.MapLifecycle;
import com.apps.lifecycle.TileCache;
import com.apps.lifecycle.MapController;
import com.apps.lifecycle.Projection2;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.BaseEntity;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.CachedDataSource;
import com.apps.lifecycle.PolylineOverlay;
import com.apps.lifecycle.BaseMapProducer;
import org.locationtech.jts.geom.LineString;
import com.apps.lifecycle.ColorUtils;

import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;

@MenuButtonInfo(api = MapLifecycle.class)
public class ShapePolylineOverlay extends CachedDataSource<ShapePolylineEntity> {
    /**
     * Non-null exactly while registered. start checks it to avoid registering twice, and stop
     * clears it.
     */
    public ContentObserver observer;
    /**
     * Set by hasMore when the feature iterator runs dry; no code in this class resets it.
     */
    public boolean finished;

    /**
     * Producer for one render pass. It consumes the query iterator and also takes single updated
     * entities through add.
     */
    public class FeatureRenderTask extends BaseMapProducer.BaseProducer {
        public final Iterator<ShapePolylineEntity> features;

        public FeatureRenderTask(ApiImplContext apiImplContext, Iterator<ShapePolylineEntity> features, TileCache request, Projection2 projection, long timestamp) {
            super(apiImplContext, request, projection, timestamp);
            this.features = features;
        }

        /**
         * A feature with no cache entry gets a new StyledPolyline at index 0 of a fresh
         * SparseArray, which is cached under its syncId and flushed for drawing. A feature without
         * geometry is skipped and nothing is cached for it.
         */
        public void renderFeature(ShapePolylineEntity entity) {
            UUID uuid = entity.syncId;
            LineString geometry = entity.geometry;
            SparseArray<RecyclableItem> out = cache.out(uuid);
            if (out == null) {
                if (geometry != null) {
                    SparseArray<RecyclableItem> sparseArray = new SparseArray<>();
                    sparseArray.append(0, new StyledPolyline(entity, projection, timestamp));
                    cache.put(uuid, sparseArray);
                    flushItems(sparseArray);
                    return;
                }
                return;
            }
            // already rendered: only refresh the items' stamp
            for (int i = 0; i < out.size(); i++) {
                out.valueAt(i).setId(timestamp);
            }
            cache.put(uuid, out);
        }

        @Override
        public <T> void add(T t) {
            // Ignores anything that is not a ShapePolylineEntity, including null when the changed
            // row could not be loaded.
            if (t instanceof ShapePolylineEntity) {
                ShapePolylineEntity entity = (ShapePolylineEntity) t;
                // The old item is removed from the map; only a live polyline of the user is drawn
                // again.
                SparseArray<RecyclableItem> out = cache.out(entity.syncId);
                if (out != null) {
                    for (int i = 0; i < out.size(); i++) {
                        out.valueAt(i).recycle();
                    }
                    flushItems(out);
                }
                AuthRequestInfo zone = getZone();
                // Applies the same filter as the query in newProducer. deleted must be exactly
                // FALSE, so a null flag fails, and signature must equal the zone's user id.
                // Without a zone nothing is redrawn.
                if (zone != null && Boolean.FALSE.equals(entity.deleted) && Objects.equals(entity.signature, zone.getUserId())) {
                    renderFeature(entity);
                }
            }
        }

        @Override
        public boolean accepts(Object obj) {
            return false;
        }

        // returns true once every feature has been consumed
        @Override
        public boolean hasMore() {
            // Each call renders at most one feature. finished is raised on the call that finds the
            // iterator empty.
            if (!features.hasNext()) {
                ShapePolylineOverlay.this.finished = true;
                return true;
            }
            renderFeature(features.next());
            return false;
        }
    }

    /**
     * Map polyline whose stroke colour and width are read from the entity each time the getters
     * are called.
     */
    public static class StyledPolyline extends PolylineOverlay {
        public ShapePolylineEntity feature;

        public StyledPolyline(ShapePolylineEntity shapePolylineEntity, Projection2 projection, long timestamp) {
            super(shapePolylineEntity.geometry, projection, timestamp);
            feature = shapePolylineEntity;
        }

        @Override
        public int getColor() {
            // The stored colour string, which the table holds in a VARCHAR(10) column, goes
            // through ColorUtils.parseColor.
            return ColorUtils.parseColor(feature.getLineColor());
        }

        @Override
        public float getWidth() {
            // The boxed width is unboxed with intValue and then widened to float.
            return feature.getLineWidth().intValue();
        }
    }

    @Override
    public void setMap(MapController mapView) {
        this.map = mapView;
    }

    @Override
    public void setApiImplContext(ApiImplContext apiImplContext) {
        this.apiContext = apiImplContext;
    }

    /**
     * Returns null, meaning no producer, when there is no data source or no zone. Otherwise the
     * query keeps rows with deleted = false and signature equal to the zone's user id, the same
     * filter that add applies to single updates.
     */
    @Override
    public BaseMapProducer.Producer newProducer(ApiImplContext apiImplContext, TileCache request, Projection2 projection, long timestamp) {
        EntityStore<ShapePolylineEntity> dataSource = getDataSource();
        if (dataSource == null) {
            return null;
        }
        AuthRequestInfo zone = getZone();
        if (zone == null) {
            return null;
        }
        Iterator<ShapePolylineEntity> features = dataSource.get(apiContext.getService(Query.class).and("deleted", Query.Condition.Operator.EQ, false).and("signature", Query.Condition.Operator.EQ, zone.getUserId()));
        return new FeatureRenderTask(apiImplContext, features, request, projection, timestamp);
    }

    public ShapePolylineOverlay() {
        super(ShapePolylineEntity.class);
    }

    /**
     * parseId returns -1 when the URI has no last path segment and throws when that segment is not
     * a number. Both cases, and a null URI, end in start(), which reloads the whole layer. The
     * return inside the lock stops the final start() from also running after a single-record
     * update.
     */
    private void onUriChanged(Uri uri) {
        if (uri != null) {
            try {
                long parseId = ContentUris.parseId(uri);
                if (parseId != -1) {
                    // The holder is read and fed while producer is locked, so it pairs with
                    // other code that locks the same object.
                    synchronized (producer) {
                        BaseMapProducer.ProducerTask holder = producer.get();
                        if (holder != null) {
                            EntityStore<ShapePolylineEntity> dataSource = getDataSource();
                            if (dataSource != null) {
                                BaseEntity entity = dataSource.get(parseId);
                                holder.producer.add(entity);
                            }
                        } else {
                            start();
                        }
                        return;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // no single record to update: restart the layer
        start();
    }

    @Override
    public void start() {
        // super.start() runs on every call, but the observer is registered only once, and not at
        // all without a data source.
        super.start();
        EntityStore<ShapePolylineEntity> dataSource = getDataSource();
        if (observer != null || dataSource == null) {
            return;
        }
        // Built without a Handler; onChange only hands the work to apiContext.execute and does not
        // touch the layer itself.
        this.observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, final Uri uri) {
                super.onChange(selfChange, uri);
                apiContext.execute(() -> onUriChanged(uri));
            }
        };
        // notifyForDescendants is true, so changes to any URI under the data source's base URI
        // reach onChange.
        this.apiContext.getContext().getContentResolver().registerContentObserver(dataSource.uriFor(null), true, this.observer);
    }

    @Override
    public void stop() {
        // Unregisters before the parent stops, and nulls the field so the next start registers a
        // fresh observer.
        if (observer != null) {
            this.apiContext.getContext().getContentResolver().unregisterContentObserver(observer);
            this.observer = null;
        }
        super.stop();
    }
}
